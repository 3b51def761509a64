package app.scene.spec;

import neat.crypt.dump.DumpList;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * The children of a scene tree's node (Child records), in drawing order.
 */
public class ChildList extends DumpList {

	public static Child _default;

	private static ObjectPool pool = new ObjectPool(ChildList.class);

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}
}
