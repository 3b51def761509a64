package engine.scene.node;

import neat.crypt.dump.DumpList;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * What a scene node holds: its children (Child), by name.
 */
public class NodeContent extends Shadow {

	private static ObjectPool pool = new ObjectPool(NodeContent.class);

	public DumpList children = null;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		if (children != null) {
			children.delete();
			children = null;
		}
		super.recycle();
	}
}
