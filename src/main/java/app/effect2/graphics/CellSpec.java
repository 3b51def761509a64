package app.effect2.graphics;

import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * A slot cell of a board scene (app.effect2.Cell): its level (cells of a
 * lower level are served first) and the time, in milliseconds, it stays busy
 * once it is set going.
 */
public class CellSpec extends Shadow {

	private static ObjectPool pool = new ObjectPool(CellSpec.class);

	public int level;
	public int busyTime;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		level = busyTime = 0;
		super.recycle();
	}
}
