package neat.crypt;

import java.util.Arrays;

import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * A pooled list of ints. Setting an index past the end makes the list that
 * long; the new entries hold 0.
 */
public class IntList implements Poolable {

	private static ObjectPool pool = new ObjectPool(IntList.class);

	private int[] values = new int[8];
	private int size = 0;

	public static IntList obtain() {
		return (IntList) pool.obtain();
	}

	public static IntList create() {
		return obtain();
	}

	public int size() {
		return size;
	}

	public int getLength() {
		return size();
	}

	public boolean isEmpty() {
		return size == 0;
	}

	/** Makes the list size long; new entries hold 0. */
	public void setSize(int size) {
		if (size > values.length) {
			values = Arrays.copyOf(values, Math.max(size, values.length * 2));
		}
		if (size > this.size) {
			Arrays.fill(values, this.size, size, 0);
		}
		this.size = size;
	}

	public void setLength(int size) {
		setSize(size);
	}

	/** Makes the list at least size long. */
	public void reserve(int size) {
		if (size > this.size) {
			setSize(size);
		}
	}

	public int get(int index) {
		if (index >= size) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		return values[index];
	}

	public void set(int index, int value) {
		reserve(index + 1);
		values[index] = value;
	}

	public void add(int value) {
		set(size, value);
	}

	/** Takes the last value off the list. @return that value */
	public int pop() {
		if (size == 0) {
			throw new ArrayIndexOutOfBoundsException(-1);
		}
		return values[--size];
	}

	/** Takes count values out from index on; the values after them move down. */
	public void remove(int index, int count) {
		if (index < 0 || count < 0 || index + count > size) {
			throw new ArrayIndexOutOfBoundsException(index + count);
		}
		System.arraycopy(values, index + count, values, index, size - index - count);
		size -= count;
	}

	public void clear() {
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
