package app.effect2.graphics;

import neat.crypt.ByteSource;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * A tile grid of a level layout: its key, where it stands and its cells as
 * text (the form app.effect2.TileGrid parses).
 */
public class GridSpec extends Shadow {

	private static ObjectPool pool = new ObjectPool(GridSpec.class);

	public ByteSource key = null;
	public int x;
	public int y;
	public ByteSource cells = null;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		if (key != null) {
			key.delete();
			key = null;
		}
		if (cells != null) {
			cells.delete();
			cells = null;
		}
		x = y = 0;
		super.recycle();
	}
}
