package neat.crypt;

import java.util.Arrays;

import neat.system.Deletable;
import neat.system.ObjectPool;

/**
 * A pooled list of objects kept by index, whose slots may hold null. Setting
 * a slot past the end makes the list that long; reading one past the end
 * gives null. Removing an object empties its slot: the others keep their
 * index.
 */
public class ObjectArray extends PoolableObject {

	private static ObjectPool pool = new ObjectPool(ObjectArray.class);

	private Object[] items = new Object[8];
	private int size = 0;

	public static ObjectArray obtain() {
		return (ObjectArray) pool.obtain();
	}

	public static ObjectArray create() {
		return obtain();
	}

	public int size() {
		return size;
	}

	public int count() {
		return size();
	}

	public int getLength() {
		return size();
	}

	/** Makes the list size long: new slots hold null, slots past the end are dropped. */
	public void setSize(int size) {
		ensureCapacity(size);
		if (size < this.size) {
			Arrays.fill(items, size, this.size, null);
		}
		this.size = size;
	}

	public void setLength(int size) {
		setSize(size);
	}

	public void ensureCapacity(int capacity) {
		if (capacity > items.length) {
			items = Arrays.copyOf(items, Math.max(capacity, items.length * 2));
		}
	}

	public Object get(int index) {
		return index < size ? items[index] : null;
	}

	/** Puts item in slot index, making the list longer if needed. @return what the slot held */
	public Object set(int index, Object item) {
		if (index >= size) {
			setSize(index + 1);
		}
		Object old = items[index];
		items[index] = item;
		return old;
	}

	public Object put(int index, Object item) {
		return set(index, item);
	}

	/** @return the index item now stands at, the end of the list */
	public int add(Object item) {
		set(size, item);
		return size - 1;
	}

	/** @return the first index holding an object equal to item, or -1 */
	public int indexOf(Object item) {
		for (int i = 0; i < size; i++) {
			if (items[i] == item || (item != null && item.equals(items[i]))) {
				return i;
			}
		}
		return -1;
	}

	/** Empties slot index. @return what it held */
	public Object removeAt(int index) {
		return set(index, null);
	}

	public Object remove(int index) {
		return removeAt(index);
	}

	/** Empties the first slot holding an object equal to item. @return true if there was one */
	public boolean remove(Object item) {
		int index = indexOf(item);
		if (index < 0) {
			return false;
		}
		removeAt(index);
		return true;
	}

	public ObjectIterator iterator() {
		ListCursor cursor = ListCursor.obtain(this);
		addObserver(cursor);
		return cursor;
	}

	public void clear() {
		Arrays.fill(items, 0, size, null);
		size = 0;
		fireCleared();
	}

	/** Deletes every Deletable object in the list, then clears it. */
	public void destroyAll() {
		for (int i = 0; i < size; i++) {
			if (items[i] instanceof Deletable) {
				((Deletable) items[i]).delete();
			}
		}
		clear();
	}

	public void deleteAll() {
		destroyAll();
	}

	public void deleteElements() {
		destroyAll();
	}

	public void delete() {
		pool.release(this);
	}

	public void recycle() {
		super.recycle();
		clear();
	}
}
