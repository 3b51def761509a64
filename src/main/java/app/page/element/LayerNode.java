package app.page.element;

import neat.crypt.dump.DumpList;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * The scene layers a page layer shows: references to scene layer nodes
 * (app.scene2.node.LayerNode), drawn in order.
 */
public class LayerNode extends DumpList {

	private static ObjectPool pool = new ObjectPool(LayerNode.class);

	/** the type of the entries */
	public static Handle _default;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}
}
