package app.scene;

import app.scene.shape.Bounds;
import app.scene.spec.SpriteSpec;
import java.awt.Graphics2D;
import java.awt.Shape;
import neat.crypt.ByteSource;
import neat.crypt.PacketCodec;
import neat.geom.Matrix4;
import neat.system.ObjectPool;
import neat.system.Poolable;
import neat.system.graphics.renderer.Canvas;

/**
 * An image of a scene as its layers draw it: a sprite model loaded from its
 * record, a keyed image of the image manager, or a blank surface. It holds
 * the part of the image that is the sprite (region), a part of that to show
 * (crop), and the state it is drawn with (rotation, scale, weight factors,
 * blend mode, colour matrix). It is kept while retained: delete() gives up a
 * retain, and the last one frees the image (when it owns it).
 */
public class Animation implements Poolable {

	private static ObjectPool pool = new ObjectPool(Animation.class);

	private SceneRenderer renderer = null;
	private Canvas image = null;
	private boolean ownsImage;
	private int retained;
	private ByteSource cacheKey = null;

	private int regionX, regionY, regionWidth, regionHeight;
	private int cropX, cropY, cropWidth, cropHeight;
	private float factorX, factorY;
	private float rotation;
	private float scaleX, scaleY;
	private int blendMode;
	private boolean cached;
	private boolean visible;
	private float depth, depthScale;
	private boolean blend;
	private int blendColor, blendAlpha;

	/** @return a new image of the image manager, empty until loaded */
	public static Animation create(SceneRenderer renderer) {
		Animation animation = (Animation) pool.obtain();
		animation.renderer = renderer;
		return animation;
	}

	/** @return a new image showing the pixels given, which it owns */
	public static Animation obtain(Canvas image) {
		Animation animation = (Animation) pool.obtain();
		animation.setImage(image, true);
		animation.initialize();
		return animation;
	}

	private neat.system.graphics.renderer.SceneRenderer backEnd() {
		return renderer.getContext().getRenderer();
	}

	private void setImage(Canvas image, boolean owns) {
		this.image = image;
		this.ownsImage = owns;
	}

	// loading

	/** Loads the image the record names (under the scene's prefix); missing art is a blank placeholder. */
	public void loadSpec(SpriteSpec spec) {
		if (spec.shared || spec.cached) {
			cacheKey = renderer.cacheKey(spec);
		}
		if (spec.path != null) {
			ByteSource path = PacketCodec.join(spec.path, renderer.getContext().getPrefix());
			setImage(backEnd().loadImage(path, spec.mode), true);
			path.delete();
		} else {
			setImage(backEnd().createSurface(Math.max(1, spec.width), Math.max(1, spec.height), spec.mode), true);
		}
		if (spec.width > 0 && spec.height > 0) {
			regionWidth = spec.width;
			regionHeight = spec.height;
		}
		if (spec.hasFilter) {
			image.setColor(spec.filterX, spec.filterY, spec.filterZ);
		}
		spec.delete();
	}

	/** Shows the image the image manager keeps under key, else the image stored at the path key. */
	public void loadKey(ByteSource key, int mode, boolean second) {
		Canvas kept = (Canvas) renderer.findRenderer(key);
		if (kept != null) {
			setImage(kept, false);
		} else {
			setImage(backEnd().loadImage(key, mode), true);
		}
	}

	/** Makes a blank (transparent) surface of the size given. */
	public void loadById(int width, int height, boolean flag) {
		setImage(backEnd().createSurface(width, height, 0), true);
	}

	/** Ready to draw: the region is the whole image unless the record gave a size. */
	public void initialize() {
		retained = 1;
		visible = true;
		if (regionWidth <= 0 || regionHeight <= 0) {
			regionWidth = getWidth();
			regionHeight = getHeight();
		}
	}

	public void retain() {
		retained++;
	}

	public Canvas getImage() {
		return image;
	}

	public ByteSource getCacheKey() {
		return cacheKey;
	}

	// sizes and parts

	public int getWidth() {
		return image != null ? image.getWidth() : 0;
	}

	public int getHeight() {
		return image != null ? image.getHeight() : 0;
	}

	public int width() {
		return getWidth();
	}

	public int height() {
		return getHeight();
	}

	public int getRegionX() {
		return regionX;
	}

	public int getRegionY() {
		return regionY;
	}

	public int getRegionWidth() {
		return regionWidth;
	}

	public int getRegionHeight() {
		return regionHeight;
	}

	public int getCropX() {
		return cropX;
	}

	public int getCropY() {
		return cropY;
	}

	public int getCropWidth() {
		return cropWidth;
	}

	public int getCropHeight() {
		return cropHeight;
	}

	/** Shows the part crop of the region (its frame of a strip); null shows the whole region. */
	public void setCrop(Bounds crop) {
		cropX = crop == null ? 0 : crop.left;
		cropY = crop == null ? 0 : crop.top;
		cropWidth = crop == null ? 0 : crop.width();
		cropHeight = crop == null ? 0 : crop.height();
	}

	// drawing state

	public float getFactorX() {
		return factorX;
	}

	public float getFactorY() {
		return factorY;
	}

	/** Sets the weights: x is the opacity the image is drawn with. */
	public void setFactor(float factorX, float factorY) {
		this.factorX = factorX;
		this.factorY = factorY;
	}

	/** @param rotation degrees, about the centre of where the image is drawn */
	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	public void setScale(float scaleX, float scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	public int getBlendMode() {
		return blendMode;
	}

	public void setCached(boolean cached) {
		this.cached = cached;
	}

	public boolean isCached() {
		return cached;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setFiltered(boolean filtered) {
		image.setFiltering(filtered);
	}

	/** Draws with a tint colour (0xffffff: none) and opacity (0-255, -1: none). */
	public void setBlend(boolean blend, int color, boolean additive, boolean inverted, int alpha) {
		this.blend = blend;
		this.blendColor = color;
		this.blendAlpha = alpha;
		if (blend && (color & 0xffffff) != 0xffffff) {
			image.setColor((color >> 16) & 255, (color >> 8) & 255, color & 255);
		} else {
			image.resetColor();
		}
	}

	/** Sets the depth the image is drawn at, and the scale of that depth. */
	public void setDepth(float depth, float scale) {
		this.depth = depth;
		this.depthScale = scale;
	}

	public float getDepth() {
		return depth;
	}

	/** Draws the image through the colour matrix. */
	public void setMatrix(Matrix4 matrix) {
		image.setPaint(matrix == null ? null : backEnd().extractMatrix(matrix));
	}

	// pixels

	/** Fills the rectangle with the colour (0xRRGGBB); -1, no colour, makes it transparent. */
	public void fillRect(int x, int y, int width, int height, int color) {
		if (color == -1) {
			image.clear(x, y, width, height);
		} else {
			image.fillRect(x, y, width, height, color);
		}
	}

	/** Fills the rectangle from (x1, y1) to (x2, y2). */
	public void fill(int x1, int y1, int x2, int y2, int color) {
		fillRect(x1, y1, x2 - x1, y2 - y1, color);
	}

	/** Draws the whole image into target with its top left at (x, y). */
	public void drawTo(Animation target, int x, int y) {
		paint(target, x, y, x + getWidth(), y + getHeight(), 0, 0, getWidth(), getHeight(), null);
	}

	public void draw(Animation target, int x, int y) {
		drawTo(target, x, y);
	}

	public void drawInto(Animation target, int x, int y) {
		drawTo(target, x, y);
	}

	/** @return a new image that owns a copy of this one's pixels */
	public Animation newInstance() {
		return obtain(image.copy());
	}

	/** Draws the part from of the image onto the part to of target. */
	public void copyTo(Bounds from, Animation target, Bounds to) {
		paint(target, to.left, to.top, to.right, to.bottom, from.left, from.top, from.right, from.bottom, null);
	}

	public void drawClipped(Bounds from, Animation target, Bounds to) {
		copyTo(from, target, to);
	}

	public void drawImage(Bounds from, Animation target, Bounds to) {
		copyTo(from, target, to);
	}

	public void renderTo(Animation target, int x, int y) {
		drawTo(target, x, y);
	}

	/** Draws the whole of other over this image. */
	public void compose(Animation other) {
		other.drawTo(this, 0, 0);
	}

	public Animation duplicate() {
		return newInstance();
	}

	public void transform(Matrix4 matrix) {
		setMatrix(matrix);
	}

	public void setEnabled(boolean enabled) {
		setVisible(enabled);
	}

	/**
	 * Draws the part of the sprite the canvas covers (in the sprite's own
	 * coordinates, from the top left of its region and crop) into target
	 * over the rectangle to, with the rotation, scale and opacity set.
	 */
	public void draw(app.scene.shape.Canvas canvas, Animation target, Bounds to) {
		if (!visible || image == null) {
			return;
		}
		Bounds from = canvas.bounds();
		int sx = regionX + from.left, sy = regionY + from.top;
		if (cropWidth > 0 && cropHeight > 0) {
			sx += cropX;
			sy += cropY;
		}
		paint(target, to.left, to.top, to.right, to.bottom, sx, sy, sx + from.width(), sy + from.height(), to);
		from.delete();
	}

	private void paint(Animation target, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Bounds clip) {
		Graphics2D g = target.image.graphics();
		Shape saved = g.getClip();
		if (clip != null) {
			g.clipRect(clip.left, clip.top, clip.width(), clip.height());
		}
		if (rotation != 0.0f || scaleX != 1.0f || scaleY != 1.0f) {
			image.setTransform(rotation, 0.5f, 0.5f, 0.0f, scaleX, scaleY, false);
		} else {
			image.clearTransform();
		}
		float opacity = Math.max(0.0f, Math.min(1.0f, factorX));
		if (blend && blendAlpha >= 0) {
			opacity = opacity * blendAlpha / 255.0f;
		}
		image.paint(g, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, opacity);
		g.setClip(saved);
		target.image.refresh();
	}

	// keeping

	/** Gives up a retain; the last one frees the image. */
	public void delete() {
		if (--retained > 0) {
			return;
		}
		if (renderer != null) {
			renderer.removeSprite(this);
		}
		pool.release(this);
	}

	public void reuse() {
		factorX = 1.0f;
		scaleX = scaleY = 1.0f;
		retained = 1;
		visible = true;
	}

	public void recycle() {
		if (image != null && ownsImage) {
			image.delete();
		}
		image = null;
		ownsImage = false;
		renderer = null;
		if (cacheKey != null) {
			cacheKey.delete();
			cacheKey = null;
		}
		regionX = regionY = regionWidth = regionHeight = 0;
		cropX = cropY = cropWidth = cropHeight = 0;
		factorY = rotation = depth = depthScale = 0.0f;
		blendMode = blendColor = blendAlpha = 0;
		blend = cached = false;
	}
}
