package neat.store;

import neat.crypt.ByteSource;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * An entry of a score table: the player's name (key), the value it was
 * sent with and the score (time).
 */
public class DataItem implements Poolable {

	private static ObjectPool pool = new ObjectPool(DataItem.class);

	private ByteSource key = null;
	private ByteSource value = null;
	private long time;

	/** @return a new entry holding copies of key and value */
	public static DataItem obtain(ByteSource key, ByteSource value, long time) {
		DataItem item = (DataItem) pool.obtain();
		item.key = key.copy();
		item.value = value.copy();
		item.time = time;
		return item;
	}

	public ByteSource getKey() {
		return key;
	}

	public ByteSource getValue() {
		return value;
	}

	public long getTime() {
		return time;
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
	}

	public void recycle() {
		key.delete();
		value.delete();
		key = value = null;
	}
}
