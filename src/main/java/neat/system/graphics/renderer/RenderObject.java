package neat.system.graphics.renderer;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import app.scene.shape.Bounds;
import neat.crypt.ObjectList;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * An object of the software renderer, a sprite: an image (or a part of it)
 * drawn at a position and size, scaled and rotated about its centre, in the
 * layers it was added to. Each change marks the rectangles it covered and
 * covers now, and tells the renderer.
 */
public class RenderObject implements Poolable {

	public static final int FLAG_SORT = 1;
	private static final int FLAG_CHANGED = 2;

	/** 0 hidden, 1 shown, 2 hidden since the last frame (its place is still to clear) */
	public int state = 0;

	private static ObjectPool pool = new ObjectPool(RenderObject.class);

	private RenderFactory factory = null;
	private SceneRenderer renderer = null;
	private ObjectList layers = null;
	private Canvas image = null;
	private int flags = 0;
	private int depth = 0;
	private boolean active = false;
	private boolean enabled = true;
	private float x = 0.0f;
	private float y = 0.0f;
	private float width = -1.0f;
	private float height = -1.0f;
	private float srcX = 0.0f;
	private float srcY = 0.0f;
	private float srcW = -1.0f;
	private float srcH = -1.0f;
	private float alpha = 1.0f;
	private float scaleX = 1.0f;
	private float scaleY = 1.0f;
	private float rotation = 0.0f;
	private int frame = 0;
	private boolean playing = false;
	private Bounds bounds = null;
	private Bounds oldBounds = null;
	private boolean hasOld = false;

	static RenderObject obtain(RenderFactory factory) {
		RenderObject object = (RenderObject) pool.obtain();
		object.factory = factory;
		return object;
	}

	public void attach(SceneRenderer renderer) {
		this.renderer = renderer;
	}

	public SceneRenderer getParent() {
		return renderer;
	}

	public void detach() {
		setVisible(false);
		renderer = null;
	}

	/** Keeps the rectangle the object covers before a change. */
	private void changing() {
		if (!hasOld && state != 0) {
			oldBounds.set(bounds);
			hasOld = true;
		}
	}

	/** Works out the rectangle the object covers now and tells the renderer. */
	private void changed() {
		measure();
		flags |= 1 << FLAG_CHANGED;
		if (renderer != null && active) {
			renderer.updateObject(this);
		}
	}

	private void measure() {
		float w = drawWidth() * scaleX;
		float h = drawHeight() * scaleY;
		Rectangle r = transform().createTransformedShape(new java.awt.geom.Rectangle2D.Float(x, y, w, h)).getBounds();
		bounds.set(r.x, r.y, r.x + r.width, r.y + r.height);
	}

	private AffineTransform transform() {
		return AffineTransform.getRotateInstance(Math.toRadians(rotation), x + drawWidth() * scaleX / 2, y + drawHeight() * scaleY / 2);
	}

	private float drawWidth() {
		return width >= 0.0f ? width : srcW >= 0.0f ? srcW : image != null ? image.getWidth() : 0.0f;
	}

	private float drawHeight() {
		return height >= 0.0f ? height : srcH >= 0.0f ? srcH : image != null ? image.getHeight() : 0.0f;
	}

	// state

	/** An object made inactive is drawn no more: the place it covered is drawn again. */
	public void setActive(boolean active) {
		if (this.active && !active && renderer != null && isVisible()) {
			renderer.updateObject(this);
		}
		changing();
		this.active = active;
		changed();
	}

	public void setEnabled(boolean enabled) {
		changing();
		this.enabled = enabled;
		changed();
	}

	public void setVisible(boolean visible) {
		if (visible == (state == 1)) {
			return;
		}
		changing();
		state = visible ? 1 : (state == 1 ? 2 : 0);
		changed();
	}

	public boolean isVisible() {
		return state == 1 && enabled && image != null;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
		flags |= 1 << FLAG_SORT;
		changed();
	}

	/** Draws the object in layer too. */
	public void setLevel(int depth) {
		setDepth(depth);
	}

	public void addLayer(RenderLayer layer) {
		if (!layers.contains(layer)) {
			layers.add(layer);
			changed();
		}
	}

	public boolean belongsTo(Config layer) {
		return layers.contains(layer);
	}

	public boolean isVisibleIn(Config layer) {
		return isVisible() && belongsTo(layer);
	}

	// image and geometry

	public void setImage(RenderHandle image) {
		changing();
		this.image = (Canvas) image;
		changed();
	}

	public void setSource(RenderHandle image) {
		setImage(image);
	}

	public RenderHandle getImage() {
		return image;
	}

	public void clearImage() {
		setImage(null);
	}

	public void setSurface(Surface surface) {
		setImage((Canvas) surface);
	}

	public Surface getSurface() {
		return image;
	}

	public void setPosition(float x, float y) {
		changing();
		this.x = x;
		this.y = y;
		changed();
	}

	public void setPosition(int x, int y) {
		setPosition((float) x, (float) y);
	}

	public void setSize(float width, float height) {
		changing();
		this.width = width;
		this.height = height;
		changed();
	}

	public void setSize(int width, int height) {
		setSize((float) width, (float) height);
	}

	/** Draws only the part (x, y, width, height) of the image. */
	public void setSourceRect(float x, float y, float width, float height) {
		changing();
		srcX = x;
		srcY = y;
		srcW = width;
		srcH = height;
		changed();
	}

	public void setSourceRect(int x, int y, int width, int height) {
		setSourceRect((float) x, (float) y, (float) width, (float) height);
	}

	public void setClip(int x, int y, int width, int height) {
		setSourceRect(x, y, width, height);
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
		changed();
	}

	public void setScale(float scaleX, float scaleY) {
		changing();
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		changed();
	}

	public void resetScale() {
		setScale(1.0f, 1.0f);
	}

	/** Sets the rotation (degrees, about the centre) and the scale. */
	public void setTransform(float rotation, float scaleX, float scaleY) {
		changing();
		this.rotation = rotation;
		setScale(scaleX, scaleY);
	}

	/** The software back end draws with neither parallax factors nor blend modes. */
	public void setFactor(float factorX, float factorY) {
	}

	public void setBlendMode(int blendMode) {
	}

	// frames

	/** Steps through the frames of the image strip: count != 0 starts, 0 stops. */
	public void play(int count) {
		playing = count != 0;
		frame = 0;
		changed();
	}

	/** Shows the frame of the image strip given (SpriteState.value()). */
	public void applyState(int frame) {
		changing();
		this.frame = frame;
		changed();
	}

	public boolean isPlaying() {
		return playing;
	}

	public int getFrame() {
		return frame;
	}

	/** Back to the first frame, stopped, with the whole image at its own size. */
	public void reset() {
		changing();
		playing = false;
		frame = 0;
		width = height = srcW = srcH = -1.0f;
		srcX = srcY = 0.0f;
		changed();
	}

	// the region to draw again

	public Bounds getBounds() {
		return bounds;
	}

	public boolean hasOldBounds() {
		return hasOld;
	}

	public Bounds getOldBounds() {
		return oldBounds;
	}

	public boolean intersects(Bounds region) {
		return bounds.intersects(region);
	}

	public void setFlag(int flag) {
		flags |= 1 << flag;
	}

	public boolean hasFlag(int flag) {
		return (flags & (1 << flag)) != 0;
	}

	public boolean isDirty() {
		return (flags & ~(1 << FLAG_SORT)) != 0;
	}

	public void clearDirty() {
		flags = 0;
		hasOld = false;
		if (state == 2) {
			state = 0;
		}
	}

	/** Draws the object as it is now into g. */
	void paint(Graphics2D g) {
		int w = Math.round(drawWidth() * scaleX);
		int h = Math.round(drawHeight() * scaleY);
		int sw = Math.round(srcW >= 0.0f ? srcW : image.getWidth());
		int sh = Math.round(srcH >= 0.0f ? srcH : image.getHeight());
		int sx = Math.round(srcX);
		int sy = Math.round(srcY);
		int frames = (srcW >= 0.0f && sw > 0) ? image.getWidth() / sw : 1;
		if (frames > 1) {
			sx += (frame % frames) * sw;
			if (playing) {
				frame++;
			}
		}
		AffineTransform saved = g.getTransform();
		g.transform(transform());
		int left = Math.round(x);
		int top = Math.round(y);
		image.paint(g, left, top, left + w, top + h, sx, sy, sx + sw, sy + sh, alpha * factory.getRenderSettings().opacity);
		g.setTransform(saved);
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		layers = ObjectList.obtain();
		bounds = Bounds.obtain();
		oldBounds = Bounds.obtain();
	}

	public void recycle() {
		layers.delete();
		bounds.delete();
		oldBounds.delete();
		layers = null;
		bounds = oldBounds = null;
		factory = null;
		renderer = null;
		image = null;
		state = 0;
		flags = depth = frame = 0;
		active = playing = hasOld = false;
		enabled = true;
		x = y = srcX = srcY = rotation = 0.0f;
		width = height = srcW = srcH = -1.0f;
		alpha = scaleX = scaleY = 1.0f;
	}
}
