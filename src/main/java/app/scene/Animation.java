package app.scene;

import neat.system.ObjectPool;
import neat.system.Poolable;
import neat.system.graphics.renderer.Canvas;

/**
 * An image a node shows; it owns its pixels and deletes them with itself.
 */
public class Animation implements Poolable {

	private static ObjectPool pool = new ObjectPool(Animation.class);

	private Canvas image = null;

	public static Animation obtain(Canvas image) {
		Animation animation = (Animation) pool.obtain();
		animation.image = image;
		return animation;
	}

	public Canvas getImage() {
		return image;
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
	}

	public void recycle() {
		image.delete();
		image = null;
	}
}
