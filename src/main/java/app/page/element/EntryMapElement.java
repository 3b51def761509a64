package app.page.element;

import neat.crypt.dump.DumpList;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * The slots of the saved game state, by slot name.
 */
public class EntryMapElement extends DumpList {

	private static ObjectPool pool = new ObjectPool(EntryMapElement.class);

	/** the type of the entries */
	public static EntryElement _default;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public static EntryMapElement obtain() {
		return (EntryMapElement) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}
}
