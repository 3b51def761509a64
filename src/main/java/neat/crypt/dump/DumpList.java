package neat.crypt.dump;

import neat.crypt.ByteSource;
import neat.crypt.ObjectIterator;
import neat.crypt.ObjectMap;
import neat.dump.MapNode;
import neat.system.Deletable;
import neat.system.ObjectPool;

/**
 * A record that holds named entries (records, references or texts) in the
 * order they were read. A subclass names the class of its entries by the
 * type of its static field _default; an entry that names its own class is
 * made of that class.
 */
public class DumpList extends Shadow implements MapNode {

	private static ObjectPool pool = new ObjectPool(DumpList.class);

	private ObjectMap entries = null;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public static DumpList obtain() {
		return (DumpList) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	/** Adds an entry; the list owns key and value from then on. */
	public void put(ByteSource key, Object value) {
		Object old = entries.put(key, value);
		if (old instanceof Deletable) {
			((Deletable) old).delete();
		}
	}

	public int size() {
		return entries.size();
	}

	public boolean isEmpty() {
		return entries.isEmpty();
	}

	public ByteSource keyAt(int index) {
		return (ByteSource) entries.keyAt(index);
	}

	public Object valueAt(int index) {
		return entries.valueAt(index);
	}

	public Object elementAt(int index) {
		return valueAt(index);
	}

	/** @return the entry of that name, or null */
	public Object get(ByteSource key) {
		return entries.get(key);
	}

	public boolean contains(ByteSource key) {
		return entries.containsKey(key);
	}

	public Object lookup(ByteSource key) {
		return get(key);
	}

	public Object find(ByteSource key) {
		return get(key);
	}

	/** @return the index of the entry of that name, or -1 */
	public int indexOf(ByteSource key) {
		return entries.indexOf(key);
	}

	public Object at(int index) {
		return getAt(index);
	}

	public Object getAt(int index) {
		return valueAt(index);
	}

	public Object get(int index) {
		return valueAt(index);
	}

	/** Takes entry index out and deletes its name. @return its value, now the caller's */
	public Object removeAt(int index) {
		Object value = entries.valueAt(index);
		ByteSource key = keyAt(index);
		entries.removeAt(index);
		key.delete();
		return value;
	}

	/** Takes the entry out and deletes it: key is its name, or its index (an iterator's currentKey()). */
	public void removeKey(Object key) {
		int index = key instanceof Integer ? ((Integer) key).intValue() : indexOf((ByteSource) key);
		if (index >= 0 && index < size()) {
			Object value = removeAt(index);
			if (value instanceof Deletable) {
				((Deletable) value).delete();
			}
		}
	}

	/** Deletes every entry. */
	public void clear() {
		while (entries.size() > 0) {
			Object value = removeAt(entries.size() - 1);
			if (value instanceof Deletable) {
				((Deletable) value).delete();
			}
		}
	}

	public ObjectIterator keys() {
		return entries.keys();
	}

	public ObjectIterator values() {
		return entries.values();
	}

	public ObjectIterator iterator() {
		return values();
	}

	public ObjectIterator entries() {
		return values();
	}

	public ByteSource nameOf(Object value) {
		return (ByteSource) entries.keyOf(value);
	}

	public void reuse() {
		super.reuse();
		entries = ObjectMap.obtain();
	}

	public void recycle() {
		for (int i = 0; i < entries.size(); i++) {
			((ByteSource) entries.keyAt(i)).delete();
			if (entries.valueAt(i) instanceof Deletable) {
				((Deletable) entries.valueAt(i)).delete();
			}
		}
		entries.clear();
		entries.delete();
		entries = null;
		super.recycle();
	}
}
