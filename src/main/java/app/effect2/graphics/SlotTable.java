/*
 * Keeps the hint director's hints as a pooled list by key; newShadow takes an instance from the
 * class's shared pool and release returns it.
 */
package app.effect2.graphics;

import neat.crypt.dump.DumpList;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * The hints of the hint director, by key.
 */
public class SlotTable extends DumpList {

	private static ObjectPool pool = new ObjectPool(SlotTable.class);

	public static SlotSpec _default;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}
}
