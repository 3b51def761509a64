package app.graphics;

import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * A row of tiles of the board's field (app.effect2.Clock): where its first
 * tile stands, the step to the next tile, how many tiles it has, their size,
 * and the scene item each tile is drawn with.
 */
public class PathItem extends Shadow {

	private static ObjectPool pool = new ObjectPool(PathItem.class);

	public int x;
	public int y;
	public int dx;
	public int dy;
	public int count;
	public int size;
	public Handle item = null;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		if (item != null) {
			item.delete();
			item = null;
		}
		x = y = dx = dy = count = size = 0;
		super.recycle();
	}
}
