package neat.system.graphics.renderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;

import app.scene.shape.Bounds;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * A layer of the software renderer: an optional image drawn over a
 * rectangle of the screen, with the objects that belong to it drawn above.
 * It keeps the region of it that must be drawn again; each change of the
 * layer marks its rectangle and tells the renderer.
 */
public class Config implements RenderLayer, Poolable {

	public static final int FLAG_SORT = 1;
	public static final int FLAG_REDRAW = 3;

	private static ObjectPool pool = new ObjectPool(Config.class);

	private RenderFactory factory = null;
	private SceneRenderer renderer = null;
	private int flags = 0;
	private int depth = 0;
	private Bounds bounds = null;
	private Bounds clipBounds = null;
	private Bounds source = null;
	private Bounds dirty = null;
	private boolean active = false;
	private boolean visible = true;
	private boolean enabled = true;
	private boolean frozen = false;
	private Canvas image = null;
	private float alpha = 1.0f;
	private float scaleX = -1.0f;
	private float scaleY = -1.0f;
	private Shape savedClip = null;

	static Config obtain(RenderFactory factory) {
		Config config = (Config) pool.obtain();
		config.factory = factory;
		return config;
	}

	public void attach(SceneRenderer renderer) {
		this.renderer = renderer;
	}

	public void detach() {
		changed();
		renderer = null;
	}

	/** Marks the whole layer to be drawn again and tells the renderer. */
	private void changed() {
		invalidate(bounds);
		if (renderer != null && active) {
			renderer.markLayerDirty(this);
		}
	}

	// state

	/** An inactive layer is drawn no more: what it covered is drawn again from the back layer up. */
	public void setActive(boolean active) {
		if (this.active && !active && renderer != null && renderer.getBackLayer() != this) {
			Config back = renderer.getBackLayer();
			back.invalidate(bounds);
			renderer.markLayerDirty(back);
		}
		this.active = active;
		changed();
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		changed();
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		changed();
	}

	public boolean isVisible() {
		return active && visible && enabled;
	}

	/** @return true if the layer hides all below it on the whole screen */
	public boolean isOpaque() {
		return image != null && alpha >= 1.0f && scaleX < 0.0f && bounds.left <= 0 && bounds.top <= 0
				&& bounds.right >= factory.getWidth() && bounds.bottom >= factory.getHeight();
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
		setFlag(FLAG_SORT);
		changed();
	}

	public void setBounds(int x, int y, int width, int height) {
		invalidate(bounds);
		bounds.set(x, y, x + width, y + height);
		changed();
	}

	public void setViewport(int x, int y, int width, int height) {
		setBounds(x, y, width, height);
	}

	public void setClipBounds(int x, int y, int width, int height) {
		clipBounds.set(x, y, x + width, y + height);
		changed();
	}

	public int getWidth() {
		return bounds.width();
	}

	public int getHeight() {
		return bounds.height();
	}

	// image

	public void setImage(RenderHandle image) {
		this.image = (Canvas) image;
		changed();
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

	public void setClip(int x, int y, int width, int height) {
		setSourceRect(x, y, width, height);
	}

	public void setSourceRect(int x, int y, int width, int height) {
		source.set(x, y, x + width, y + height);
		changed();
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
		changed();
	}

	public void setScale(float scaleX, float scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		changed();
	}

	public void resetScale() {
		setScale(-1.0f, -1.0f);
	}

	/** The software back end draws with neither parallax factors nor blend modes. */
	public void setFactor(float factorX, float factorY) {
	}

	public void setBlendMode(int blendMode) {
	}

	// flags and the region to draw again

	public void setFlag(int flag) {
		flags |= 1 << flag;
		if (flag == FLAG_REDRAW) {
			invalidate(bounds);
		}
	}

	public boolean hasFlag(int flag) {
		return (flags & (1 << flag)) != 0;
	}

	public boolean isFrozen() {
		return frozen;
	}

	public void freeze() {
		frozen = true;
	}

	public void unfreeze() {
		frozen = false;
	}

	/** Adds the part of region that lies on the layer to the region to draw again. */
	public void invalidate(Bounds region) {
		Bounds part = region.copy();
		part.intersect(bounds);
		dirty.union(part);
		part.delete();
	}

	public Bounds getDirtyRegion() {
		return dirty;
	}

	public boolean isDirty() {
		return dirty.hasArea();
	}

	public void clearDirty() {
		dirty.clear();
		flags = 0;
	}

	public boolean intersects(Bounds region) {
		return bounds.intersects(region);
	}

	// drawing

	/** Draws the layer's image inside region; the back layer without one is cleared there. */
	public void beginRender(Viewport viewport, Bounds region) {
		Graphics2D g = factory.graphics();
		savedClip = g.getClip();
		Bounds area = region.copy();
		area.intersect(bounds);
		if (factory.getRenderSettings().clipping) {
			area.intersect(clipBounds);
		}
		g.setClip(area.left, area.top, Math.max(0, area.width()), Math.max(0, area.height()));
		area.delete();
		if (image != null) {
			int sx1 = 0, sy1 = 0, sx2 = image.getWidth(), sy2 = image.getHeight();
			if (source.hasArea()) {
				sx1 = source.left;
				sy1 = source.top;
				sx2 = source.right;
				sy2 = source.bottom;
			}
			int dx2 = (scaleX < 0.0f) ? bounds.right : bounds.left + Math.round((sx2 - sx1) * scaleX);
			int dy2 = (scaleY < 0.0f) ? bounds.bottom : bounds.top + Math.round((sy2 - sy1) * scaleY);
			image.paint(g, bounds.left, bounds.top, dx2, dy2, sx1, sy1, sx2, sy2, alpha * factory.getRenderSettings().opacity);
		} else if (renderer != null && renderer.getBackLayer() == this) {
			g.setColor(Color.BLACK);
			g.fillRect(bounds.left, bounds.top, bounds.width(), bounds.height());
		}
		factory.getMetrics().layers++;
	}

	public void render(RenderObject object) {
		object.paint(factory.graphics());
		factory.getMetrics().objects++;
	}

	public void endRender(Viewport viewport, Bounds region) {
		factory.graphics().setClip(savedClip);
		savedClip = null;
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		bounds = Bounds.obtain();
		clipBounds = Bounds.obtain();
		source = Bounds.obtain();
		dirty = Bounds.obtain();
	}

	public void recycle() {
		bounds.delete();
		clipBounds.delete();
		source.delete();
		dirty.delete();
		bounds = clipBounds = source = dirty = null;
		factory = null;
		renderer = null;
		image = null;
		flags = 0;
		depth = 0;
		active = false;
		visible = enabled = true;
		frozen = false;
		alpha = 1.0f;
		scaleX = scaleY = -1.0f;
	}
}
