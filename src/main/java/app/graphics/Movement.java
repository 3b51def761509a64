package app.graphics;

import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * The move rule of the board's field (app.effect2.Clock): a move swaps two
 * tiles at most reach steps apart along a row or a column.
 */
public class Movement extends Shadow {

	private static ObjectPool pool = new ObjectPool(Movement.class);

	public int reach = 1;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		reach = 1;
		super.recycle();
	}
}
