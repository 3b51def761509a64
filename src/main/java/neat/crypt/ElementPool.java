package neat.crypt;

import java.util.ArrayList;
import java.util.HashMap;

import neat.system.ArrayAllocator;
import neat.system.Poolable;

/**
 * Keeps given-back arrays by their length, so that the next request for
 * that length takes one of them instead of a new array.
 */
public abstract class ElementPool implements Poolable {

	private HashMap<Integer, ArrayList<Object>> free = null;

	/** @return a new element of the given size */
	protected abstract Object createElement(int size);

	/** Drops an element that the pool no longer keeps. */
	protected abstract void disposeElement(Object element);

	public synchronized Object allocate(int size) {
		ArrayList<Object> kept = free.get(Integer.valueOf(size));
		if (kept == null || kept.isEmpty()) {
			return createElement(size);
		}
		Object element = kept.remove(kept.size() - 1);
		ArrayAllocator.hold(element, false);
		return element;
	}

	public synchronized void release(Object element, int size) {
		ArrayList<Object> kept = free.get(Integer.valueOf(size));
		if (kept == null) {
			kept = new ArrayList<Object>();
			free.put(Integer.valueOf(size), kept);
		}
		kept.add(element);
		ArrayAllocator.hold(element, true);
	}

	public void reuse() {
		free = new HashMap<Integer, ArrayList<Object>>();
	}

	public synchronized void recycle() {
		for (ArrayList<Object> kept : free.values()) {
			for (Object element : kept) {
				ArrayAllocator.hold(element, false);
				disposeElement(element);
			}
		}
		free = null;
	}
}
