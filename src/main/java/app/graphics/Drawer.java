package app.graphics;

import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * How a selected slot is drawn: the index of its drawing (Board.getActiveIndex).
 */
public class Drawer extends Shadow {

	private static ObjectPool pool = new ObjectPool(Drawer.class);

	public int drawIndex = -1;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		drawIndex = -1;
		super.recycle();
	}
}
