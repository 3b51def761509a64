package app.scene.spec;

import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * A piece of a board's layout: the sprite model a scene tree's child
 * (Child.ref) shows where the layout places it.
 */
public class Layout extends SpriteSpec {

	private static ObjectPool pool = new ObjectPool(Layout.class);

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}
}
