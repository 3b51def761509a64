package neat.util;

import java.util.NoSuchElementException;

import neat.crypt.ObjectIterator;

/**
 * The cursor over nothing: it has no items, and deleting it does nothing,
 * so that the one instance serves every caller.
 */
public class EmptyObjectIterator implements ObjectIterator {

	/**
	 * The one shared instance. It holds no state, so every caller can be handed the same object.
	 */
	private static final EmptyObjectIterator EMPTY = new EmptyObjectIterator();

	private EmptyObjectIterator() {
	}

	public static ObjectIterator empty() {
		return EMPTY;
	}

	public boolean hasNext() {
		return false;
	}

	public Object next() {
		throw new NoSuchElementException();
	}

	public boolean hasCurrent() {
		return false;
	}

	public Object current() {
		throw new NoSuchElementException();
	}

	public void advance() {
	}

	public Object key() {
		return null;
	}

	public Object currentKey() {
		return null;
	}

	/**
	 * -1 because there is never a current position.
	 */
	public int index() {
		return -1;
	}

	/**
	 * There is no current item to take out, so this always fails.
	 */
	public void remove() {
		throw new IllegalStateException();
	}

	/**
	 * A no-op: the shared instance is never given back, so it stays usable for every later caller.
	 */
	public void delete() {
	}
}
