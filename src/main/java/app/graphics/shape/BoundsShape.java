package app.graphics.shape;

import app.scene.shape.Bounds;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * A rectangle of a data record (a clip shape, an area of the screen).
 */
public class BoundsShape extends Shadow {

	private static ObjectPool pool = new ObjectPool(BoundsShape.class);

	public int left = 0;
	public int top = 0;
	public int right = 0;
	public int bottom = 0;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	/** @return a new rectangle of the shape, to be deleted by the caller */
	public Bounds getBounds() {
		Bounds bounds = Bounds.obtain();
		bounds.set(left, top, right, bottom);
		return bounds;
	}

	public Bounds toBounds() {
		return getBounds();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		left = 0;
		top = 0;
		right = 0;
		bottom = 0;
		super.recycle();
	}
}
