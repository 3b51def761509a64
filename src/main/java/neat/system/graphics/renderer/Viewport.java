/*
 * Holds a screen rectangle in a pooled Bounds: obtain fills it from an origin and size, reuse
 * gives the instance new bounds, and recycle hands them back.
 */
package neat.system.graphics.renderer;

import app.scene.shape.Bounds;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * The rectangle of the screen that the renderer draws.
 */
public class Viewport implements Poolable {

	private static ObjectPool pool = new ObjectPool(Viewport.class);

	private Bounds bounds = null;

	public static Viewport obtain(int x, int y, int width, int height) {
		Viewport viewport = (Viewport) pool.obtain();
		// Stores two corners rather than a size: x=10 with width=20 gives a right edge of 30.
		viewport.bounds.set(x, y, x + width, y + height);
		return viewport;
	}

	public Bounds getBounds() {
		return bounds;
	}

	public int getWidth() {
		return bounds.width();
	}

	public int getHeight() {
		return bounds.height();
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		bounds = Bounds.obtain();
	}

	public void recycle() {
		// Returns the bounds to their pool and drops the reference, so a recycled viewport keeps
		// none.
		bounds.delete();
		bounds = null;
	}
}
