package neat.crypt;

import java.util.Arrays;

import neat.system.Deletable;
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
	/** the keys and the values as lists, for the cursors of keys() and values() */
	private final Column keyColumn = new Column(true);
	private final Column valueColumn = new Column(false);

	public static ObjectMap obtain() {
		return (ObjectMap) pool.obtain();
	}

	public static ObjectMap acquire() {
		return obtain();
	}

	public static ObjectMap create() {
		return obtain();
	}

	/** @return the index of key, or -1 */
	public int indexOf(Object key) {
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
		keyColumn.fireInserted(size - 1);
		valueColumn.fireInserted(size - 1);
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
		removeAt(i);
		return true;
	}

	public boolean discard(Object key) {
		return remove(key);
	}

	/** Takes entry i out of the map. */
	public void removeAt(int i) {
		int tail = size - i - 1;
		System.arraycopy(keys, i + 1, keys, i, tail);
		System.arraycopy(values, i + 1, values, i, tail);
		System.arraycopy(hashes, i + 1, hashes, i, tail);
		size--;
		keys[size] = null;
		values[size] = null;
		keyColumn.fireRemoved(i);
		valueColumn.fireRemoved(i);
	}

	/** @return the first key mapped to value (the same object), or null */
	public Object keyOf(Object value) {
		for (int i = 0; i < size; i++) {
			if (values[i] == value) {
				return keys[i];
			}
		}
		return null;
	}

	/** @return a cursor over the keys, in order; it keeps its place when entries are removed */
	public ObjectIterator keys() {
		return keyColumn.iterator();
	}

	public ObjectIterator keyIterator() {
		return keys();
	}

	/** @return a cursor over the values, in order */
	public ObjectIterator values() {
		return valueColumn.iterator();
	}

	public void ensureCapacity(int capacity) {
		if (capacity > keys.length) {
			keys = Arrays.copyOf(keys, capacity);
			values = Arrays.copyOf(values, capacity);
			hashes = Arrays.copyOf(hashes, capacity);
		}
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
		keyColumn.fireCleared();
		valueColumn.fireCleared();
	}

	/** Deletes the keys that are Deletable, and empties the map. */
	public void releaseKeys() {
		for (int i = 0; i < size; i++) {
			if (keys[i] instanceof Deletable) {
				((Deletable) keys[i]).delete();
			}
		}
		clear();
	}

	/** Deletes the keys and the values that are Deletable, and empties the map. */
	public void clearAll() {
		for (int i = 0; i < size; i++) {
			if (values[i] instanceof Deletable) {
				((Deletable) values[i]).delete();
			}
		}
		releaseKeys();
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
	}

	public void recycle() {
		clear();
	}

	/** The keys or the values of the map, read by index by a ListCursor. */
	private class Column extends PoolableObject {

		private final boolean ofKeys;

		Column(boolean ofKeys) {
			this.ofKeys = ofKeys;
		}

		ObjectIterator iterator() {
			ListCursor cursor = ListCursor.obtain(this);
			addObserver(cursor);
			return cursor;
		}

		public int size() {
			return size;
		}

		public Object get(int index) {
			return ofKeys ? keys[index] : values[index];
		}

		public Object removeAt(int index) {
			Object item = get(index);
			ObjectMap.this.removeAt(index);
			return item;
		}

		public void delete() {
		}
	}
}
