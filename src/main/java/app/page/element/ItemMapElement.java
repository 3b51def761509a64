package app.page.element;

import neat.crypt.dump.DumpList;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * The records of a slot of the saved game state, by record name.
 */
public class ItemMapElement extends DumpList {

	private static ObjectPool pool = new ObjectPool(ItemMapElement.class);

	/** the type of the entries */
	public static ItemElement _default;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public static ItemMapElement obtain() {
		return (ItemMapElement) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}
}
