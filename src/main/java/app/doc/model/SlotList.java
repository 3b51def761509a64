package app.doc.model;

import neat.crypt.dump.DumpList;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * The slots of a layout (Slot records), in order: the board first.
 */
public class SlotList extends DumpList {

	public static Slot _default;

	private static ObjectPool pool = new ObjectPool(SlotList.class);

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}
}
