package app.page.element;

import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * An overlay shown on a page layer: a reference to the scene's sprite node
 * (app.scene2.node.SpriteNode) it draws.
 */
public class OverlayElement extends Shadow {

	private static ObjectPool pool = new ObjectPool(OverlayElement.class);

	public Handle sprite = null;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		if (sprite != null) {
			sprite.delete();
			sprite = null;
		}
		super.recycle();
	}
}
