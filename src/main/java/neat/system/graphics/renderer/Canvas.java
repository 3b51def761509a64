package neat.system.graphics.renderer;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import app.scene.shape.Bounds;
import neat.crypt.ByteSource;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * An image of the software renderer: its pixels, and the state it is drawn
 * with (source clip, colour matrix, tint, colour transform, mask, rotation
 * and scale, opacity). The image as drawn is built again when that state
 * changes (refresh).
 */
public class Canvas implements RenderHandle, Surface, Poolable {

	private static ObjectPool pool = new ObjectPool(Canvas.class);

	/** the text this image shows, when it was made from text */
	public TextRun source = null;

	public boolean hasColor = false;
	public int red = 255;
	public int green = 255;
	public int blue = 255;

	private BufferedImage image = null;
	private BufferedImage shown = null;
	private Graphics2D graphics = null;
	private int structure = 0;

	private ByteSource key = null;
	private int retained = 0;
	private boolean autoRelease = false;
	private boolean derived = false;
	private boolean locked = false;
	private boolean smooth = false;

	private RenderHandle anchor = null;
	private Canvas mask = null;
	private Bounds clip = null;

	private int[] paint = null;
	private boolean paintMirror = false;
	private float colorScale = 1.0f;
	private float colorOffset = 0.0f;

	private boolean transformed = false;
	private float angle = 0.0f;
	private float pivotX = 0.5f;
	private float pivotY = 0.5f;
	private float skew = 0.0f;
	private float scaleX = 1.0f;
	private float scaleY = 1.0f;

	/** @return a new transparent image of the given size (at least 1x1) */
	public static Canvas obtain(int width, int height, int structure) {
		Canvas canvas = (Canvas) pool.obtain();
		// A size of 0 is raised to 1, because BufferedImage rejects an empty image.
		canvas.image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
		canvas.structure = structure;
		return canvas;
	}

	/** @return a new image holding pixels, loaded under key (may be null) */
	public static Canvas obtain(BufferedImage pixels, ByteSource key) {
		Canvas canvas = obtain(pixels.getWidth(), pixels.getHeight(), 0);
		canvas.graphics().drawImage(pixels, 0, 0, null);
		canvas.finish();
		if (key != null) {
			// The key is copied; the caller keeps its own.
			canvas.key = key.copy();
		}
		return canvas;
	}

	/** @return a new image with the same pixels and state as this one */
	public Canvas copy() {
		Canvas copy = obtain(getWidth(), getHeight(), structure);
		// Ends this image's pending drawing before its pixels are copied.
		syncPixels();
		copy.graphics().drawImage(image, 0, 0, null);
		copy.finish();
		copy.hasColor = hasColor;
		copy.red = red;
		copy.green = green;
		copy.blue = blue;
		copy.smooth = smooth;
		// Anchor and mask are shared with this image, while the clip is copied into the copy's own
		// Bounds.
		copy.anchor = anchor;
		copy.mask = mask;
		copy.setClip(clip);
		copy.paint = (paint == null) ? null : paint.clone();
		copy.paintMirror = paintMirror;
		copy.colorScale = colorScale;
		copy.colorOffset = colorOffset;
		copy.transformed = transformed;
		copy.angle = angle;
		copy.pivotX = pivotX;
		copy.pivotY = pivotY;
		copy.skew = skew;
		copy.scaleX = scaleX;
		copy.scaleY = scaleY;
		copy.derived = true;
		return copy;
	}

	public BufferedImage getImage() {
		return image;
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}

	public int getStructure() {
		return structure;
	}

	public ByteSource getKey() {
		return key;
	}

	// keeping

	public void retain() {
		retained++;
	}

	/** Gives up one retain. @return true when none is left */
	public boolean release() {
		// The count never drops below 0: an extra release() returns true again.
		if (retained > 0) {
			retained--;
		}
		return retained == 0;
	}

	public boolean isRetained() {
		return retained > 0;
	}

	public boolean isInUse() {
		return isRetained();
	}

	public void setAutoRelease(boolean autoRelease) {
		this.autoRelease = autoRelease;
	}

	public boolean isAutoRelease() {
		return autoRelease;
	}

	public boolean isDerived() {
		return derived;
	}

	/** The software back end draws an image wherever an object or layer shows it: it keeps no flags of its own. */
	public void setVisible(boolean visible) {
	}

	public void setFlag(boolean flag) {
	}

	public void setFiltering(boolean smooth) {
		this.smooth = smooth;
	}

	public void setAnchor(RenderHandle anchor) {
		this.anchor = anchor;
		refresh();
	}

	public RenderHandle getAnchor() {
		return anchor;
	}

	public void setMask(Surface mask) {
		// Only a Canvas (or null) can be a mask here; any other Surface throws ClassCastException.
		this.mask = (Canvas) mask;
		refresh();
	}

	public Surface getMask() {
		return mask;
	}

	public void setClip(Bounds clip) {
		// null gives back this image's own Bounds; otherwise the values are copied into it and the
		// caller's Bounds stays the caller's.
		if (clip == null) {
			if (this.clip != null) {
				this.clip.delete();
				this.clip = null;
			}
			return;
		}
		if (this.clip == null) {
			this.clip = Bounds.obtain();
		}
		this.clip.set(clip);
	}

	public Bounds getClip() {
		return clip;
	}

	// colour state

	public boolean hasPaint() {
		return paint != null;
	}

	public boolean isPaintMirror() {
		return paintMirror;
	}

	/** Draws the image with the colour matrix m (see SceneRenderer.extractMatrix). */
	public void setPaint(int[] m) {
		paint = (m == null) ? null : m.clone();
		paintMirror = false;
		refresh();
	}

	public int[] getPaint() {
		return paint;
	}

	/** Draws the image with its colours inverted. */
	public void mirrorPaint() {
		int one = 1 << 16;
		// The matrix is in 16.16 fixed point, one = 65536: each channel becomes 255 - c, so 200
		// becomes (-200·65536 + 255·65536) >> 16 = 55.
		setPaint(new int[] { -one, 0, 0, 0, -one, 0, 0, 0, -one, one, one, one });
		// Set after setPaint(), which clears the flag.
		paintMirror = true;
	}

	public void setColorTable(int[] colorMatrix) {
		setPaint(colorMatrix);
	}

	public void setEffect(int[] colorMatrix) {
		setPaint(colorMatrix);
	}

	public void setColor(int red, int green, int blue) {
		hasColor = true;
		this.red = red;
		this.green = green;
		this.blue = blue;
		refresh();
	}

	public void resetColor() {
		hasColor = false;
		refresh();
	}

	public void setFilter(int red, int green, int blue) {
		setColor(red, green, blue);
	}

	public void clearFilter() {
		resetColor();
	}

	/** Scales each colour channel by scale and adds offset (of full intensity). */
	public void setColorTransform(float scale, float offset) {
		colorScale = scale;
		colorOffset = offset;
		refresh();
	}

	public void resetColorTransform() {
		setColorTransform(1.0f, 0.0f);
	}

	public void setBlend(float scale, float offset) {
		setColorTransform(scale, offset);
	}

	public void clearBlend() {
		resetColorTransform();
	}

	/** @return the colour transform (scale, offset) */
	public float[] getBlend() {
		return new float[] { colorScale, colorOffset };
	}

	public void setBlend(float[] blend) {
		setColorTransform(blend[0], blend[1]);
	}

	// geometric state

	/**
	 * Rotates (degrees), shears, scales and mirrors the image where it is
	 * drawn, about the point (pivotX, pivotY) given as parts of its width and
	 * height.
	 */
	public void setTransform(float angle, float pivotX, float pivotY, float skew, float scaleX, float scaleY, boolean flip) {
		transformed = true;
		this.angle = angle;
		this.pivotX = pivotX;
		this.pivotY = pivotY;
		this.skew = skew;
		// flip mirrors the image by negating the horizontal scale.
		this.scaleX = flip ? -scaleX : scaleX;
		this.scaleY = scaleY;
	}

	public void setTransform(float angle, boolean rotated, boolean centered, boolean scaled, float scaleX, float scaleY, boolean smooth) {
		// The pivot is the centre when centered, else the top left corner.
		float pivot = centered ? 0.5f : 0.0f;
		setTransform(rotated ? angle : 0.0f, pivot, pivot, 0.0f, scaled ? scaleX : 1.0f, scaled ? scaleY : 1.0f, false);
		this.smooth = smooth;
	}

	/**
	 * The pivot is kept; recycle() resets it itself.
	 */
	public void clearTransform() {
		transformed = false;
		angle = 0.0f;
		skew = 0.0f;
		scaleX = 1.0f;
		scaleY = 1.0f;
	}

	public void resetTransform() {
		clearTransform();
	}

	// pixels

	public boolean isLocked() {
		return locked;
	}

	/** A locked image is drawn as it was until it is unlocked. */
	public void setLocked(boolean locked) {
		this.locked = locked;
		// Unlocking commits the pixels, so changes made while locked show at the next draw.
		if (!locked) {
			commitPixels();
		}
	}

	/** Ends the drawing into the pixels begun since the last call. */
	public void syncPixels() {
		if (graphics != null) {
			graphics.dispose();
			graphics = null;
		}
	}

	/** Makes the image drawn show the pixels as they are now. */
	public void commitPixels() {
		syncPixels();
		shown = null;
	}

	public void refresh() {
		// While locked, the image as drawn is kept even though its state changed.
		if (!locked) {
			shown = null;
		}
	}

	public void prepare() {
		shown();
	}

	public void finish() {
		commitPixels();
	}

	public void finishDrawing() {
		commitPixels();
	}

	/** @return the graphics that draw into the pixels, until finish() */
	public Graphics2D graphics() {
		if (graphics == null) {
			graphics = image.createGraphics();
			graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		}
		return graphics;
	}

	public void fillRect(int x, int y, int width, int height, int color) {
		Graphics2D g = graphics();
		// Src replaces the pixels, alpha included, instead of blending; an alpha byte of 0 counts
		// as opaque, so 0x00FF0000 fills opaque red and 0x80FF0000 half-transparent red.
		g.setComposite(AlphaComposite.Src);
		g.setColor(new Color(color, (color >>> 24) != 0));
		g.fillRect(x, y, width, height);
		// The graphics is kept for later calls, so the blending mode is set back.
		g.setComposite(AlphaComposite.SrcOver);
		refresh();
	}

	/** Makes the rectangle transparent. */
	public void clear(int x, int y, int width, int height) {
		Graphics2D g = graphics();
		g.setComposite(AlphaComposite.Clear);
		g.fillRect(x, y, width, height);
		g.setComposite(AlphaComposite.SrcOver);
		refresh();
	}

	/** Copies part of source, as it is drawn, into these pixels. */
	public void blit(Canvas source, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2) {
		// The source is drawn as shown, with its own clip, transform and colour state.
		source.paint(graphics(), dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, 1.0f);
		refresh();
	}

	public void drawImage(RenderHandle source, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2) {
		blit((Canvas) source, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2);
	}

	public void draw(Surface source, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2) {
		blit((Canvas) source, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2);
	}

	/**
	 * Draws the part (sx1, sy1)-(sx2, sy2) of the image as drawn onto the
	 * rectangle (dx1, dy1)-(dx2, dy2) of g, with the given opacity.
	 */
	public void paint(Graphics2D g, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, float opacity) {
		// The clip narrows only the source rectangle; the destination stays the same, so the
		// clipped part is stretched over it.
		if (clip != null && clip.hasArea()) {
			sx1 = Math.max(sx1, clip.left);
			sy1 = Math.max(sy1, clip.top);
			sx2 = Math.min(sx2, clip.right);
			sy2 = Math.min(sy2, clip.bottom);
		}
		// g belongs to the caller: its transform and composite are restored at the end.
		java.awt.geom.AffineTransform saved = g.getTransform();
		java.awt.Composite composite = g.getComposite();
		if (transformed) {
			// The pivot is a point of the destination rectangle: pivotX 0.5 over dx 100..200 gives
			// 150.
			double px = dx1 + (dx2 - dx1) * (double) pivotX;
			double py = dy1 + (dy2 - dy1) * (double) pivotY;
			g.translate(px, py);
			g.rotate(Math.toRadians(angle));
			g.shear(skew, 0.0);
			g.scale(scaleX, scaleY);
			g.translate(-px, -py);
		}
		if (opacity < 1.0f) {
			// A negative opacity counts as 0; 1 or more leaves g's composite unchanged.
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0.0f, opacity)));
		}
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, smooth
				? RenderingHints.VALUE_INTERPOLATION_BILINEAR : RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
		g.drawImage(shown(), dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null);
		g.setComposite(composite);
		g.setTransform(saved);
	}

	/** @return the image as drawn: the pixels through colour matrix, colour transform, tint and mask */
	private BufferedImage shown() {
		if (shown != null) {
			return shown;
		}
		syncPixels();
		// A mask takes the place of the anchor; an anchor used here must be a Canvas.
		Canvas alpha = (mask != null) ? mask : (Canvas) anchor;
		// With no colour state and no mask the pixels themselves are drawn, without a copy.
		if (paint == null && !hasColor && colorScale == 1.0f && colorOffset == 0.0f && alpha == null) {
			shown = image;
			return shown;
		}
		int w = getWidth();
		int h = getHeight();
		int[] px = image.getRGB(0, 0, w, h, null, 0, w);
		// The mask is read as it is drawn, so its own colour state and mask apply too.
		BufferedImage alphaImage = (alpha != null) ? alpha.shown() : null;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int p = px[y * w + x];
				int[] c = { (p >> 16) & 255, (p >> 8) & 255, p & 255 };
				int a = p >>> 24;
				if (paint != null) {
					int[] m = paint;
					int[] in = c.clone();
					for (int k = 0; k < 3; k++) {
						// Worked in long, since a channel times a large matrix entry can pass the
						// int range before the shift.
						long v = (long) in[0] * m[k] + (long) in[1] * m[3 + k] + (long) in[2] * m[6 + k] + 255L * m[9 + k];
						// Not clamped here; the clamp below covers the matrix result too.
						c[k] = (int) (v >> 16);
					}
				}
				for (int k = 0; k < 3; k++) {
					// The offset is a part of full intensity: 0.5 adds 127.5.
					float v = c[k] * colorScale + colorOffset * 255.0f;
					if (hasColor) {
						// The tint scales each channel by its part of 255: red 128 halves the red
						// channel.
						v = v * (k == 0 ? red : k == 1 ? green : blue) / 255.0f;
					}
					c[k] = Math.max(0, Math.min(255, Math.round(v)));
				}
				if (alphaImage != null) {
					// The mask is stretched to this size by nearest pixel: with a 50 wide mask
					// over a 100 wide image, x 10 reads mask x 5.
					int mx = x * alphaImage.getWidth() / w;
					int my = y * alphaImage.getHeight() / h;
					// The mask's alpha scales this pixel's: 255 keeps it, 0 makes it transparent.
					a = a * (alphaImage.getRGB(mx, my) >>> 24) / 255;
				}
				px[y * w + x] = (a << 24) | (c[0] << 16) | (c[1] << 8) | c[2];
			}
		}
		// Each rebuild makes a new image; the pixels themselves are left as they were.
		shown = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		shown.setRGB(0, 0, w, h, px, 0, w);
		return shown;
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
	}

	public void recycle() {
		syncPixels();
		// obtain() gives every image handed out new pixels.
		image = null;
		shown = null;
		if (key != null) {
			key.delete();
			key = null;
		}
		if (source != null) {
			source.delete();
			source = null;
		}
		setClip(null);
		// A pooled image starts with no retains, whatever it held before.
		retained = 0;
		autoRelease = false;
		derived = false;
		locked = false;
		smooth = false;
		anchor = null;
		mask = null;
		paint = null;
		paintMirror = false;
		hasColor = false;
		red = green = blue = 255;
		colorScale = 1.0f;
		colorOffset = 0.0f;
		clearTransform();
		pivotX = pivotY = 0.5f;
	}
}
