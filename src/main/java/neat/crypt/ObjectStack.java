package neat.crypt;

import java.util.Arrays;

import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * A pooled stack of objects, also read and changed by index; its slots may
 * hold null, and a slot past the end reads as null.
 */
public class ObjectStack implements Poolable {

	private static ObjectPool pool = new ObjectPool(ObjectStack.class);

	private Object[] items = new Object[8];
	private int size = 0;

	public static ObjectStack acquire() {
		return (ObjectStack) pool.obtain();
	}

	public static ObjectStack create() {
		return acquire();
	}

	public void push(Object item) {
		insert(size, item);
	}

	/** @return the top item, taken off the stack, or null if it is empty */
	public Object pop() {
		return size == 0 ? null : removeAt(size - 1);
	}

	public boolean isEmpty() {
		return size == 0;
	}

	public Object get(int index) {
		return index < size ? items[index] : null;
	}

	/** Puts item at index; the items from index on move up by one. */
	public void insert(int index, Object item) {
		ensureCapacity(Math.max(index, size) + 1);
		if (index < size) {
			System.arraycopy(items, index, items, index + 1, size - index);
			size++;
		} else {
			size = index + 1;
		}
		items[index] = item;
	}

	/** Takes the item at index out; the items after it move down by one. */
	public Object removeAt(int index) {
		Object item = items[index];
		System.arraycopy(items, index + 1, items, index, size - index - 1);
		items[--size] = null;
		return item;
	}

	public void ensureCapacity(int capacity) {
		if (capacity > items.length) {
			items = Arrays.copyOf(items, Math.max(capacity, items.length * 2));
		}
	}

	public void clear() {
		Arrays.fill(items, 0, size, null);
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
