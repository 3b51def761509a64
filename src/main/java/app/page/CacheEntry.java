package app.page;

import neat.store.DataBlock;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * A score table kept by the game-state session, with the time it was read.
 */
public class CacheEntry implements Poolable {

	private static ObjectPool pool = new ObjectPool(CacheEntry.class);

	public long timestamp;
	public DataBlock block = null;

	public static CacheEntry obtain() {
		return (CacheEntry) pool.obtain();
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
	}

	public void recycle() {
		if (block != null) {
			block.delete();
			block = null;
		}
	}
}
