package neat.crypt;

import java.util.Arrays;

import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * A pooled map that keeps its entries in the order they were put, so that
 * they can also be read by index. Keys are matched with equals().
 */
public class ObjectMap implements Poolable {

	private static ObjectPool pool = new ObjectPool(ObjectMap.class);

	private Object[] keys = new Object[8];
	private Object[] values = new Object[8];
	private int[] hashes = new int[8];
	private int size = 0;

	public static ObjectMap obtain() {
		return (ObjectMap) pool.obtain();
	}

	public static ObjectMap acquire() {
		return obtain();
	}

	public static ObjectMap create() {
		return obtain();
	}

	private int indexOf(Object key) {
		int hash = key.hashCode();
		for (int i = 0; i < size; i++) {
			if (hashes[i] == hash && keys[i].equals(key)) {
				return i;
			}
		}
		return -1;
	}

	/** Maps key to value, in place of any value it had. @return the value it had, or null */
	public Object put(Object key, Object value) {
		int i = indexOf(key);
		if (i >= 0) {
			Object old = values[i];
			values[i] = value;
			return old;
		}
		if (size == keys.length) {
			keys = Arrays.copyOf(keys, size * 2);
			values = Arrays.copyOf(values, size * 2);
			hashes = Arrays.copyOf(hashes, size * 2);
		}
		keys[size] = key;
		values[size] = value;
		hashes[size++] = key.hashCode();
		return null;
	}

	public Object get(Object key) {
		int i = indexOf(key);
		return i < 0 ? null : values[i];
	}

	public boolean containsKey(Object key) {
		return indexOf(key) >= 0;
	}

	/** Takes key and its value out of the map. @return true if the key was there */
	public boolean remove(Object key) {
		int i = indexOf(key);
		if (i < 0) {
			return false;
		}
		int tail = size - i - 1;
		System.arraycopy(keys, i + 1, keys, i, tail);
		System.arraycopy(values, i + 1, values, i, tail);
		System.arraycopy(hashes, i + 1, hashes, i, tail);
		size--;
		keys[size] = null;
		values[size] = null;
		return true;
	}

	public int size() {
		return size;
	}

	public boolean isEmpty() {
		return size == 0;
	}

	public Object keyAt(int index) {
		return keys[index];
	}

	public Object valueAt(int index) {
		return values[index];
	}

	public void clear() {
		Arrays.fill(keys, 0, size, null);
		Arrays.fill(values, 0, size, null);
		size = 0;
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
	}

	public void recycle() {
		clear();
	}
}
