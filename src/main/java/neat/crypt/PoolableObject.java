package neat.crypt;

import neat.system.Poolable;

/**
 * Base of the pooled lists: keeps the observers (the open cursors) and tells
 * them of every change, and lets a cursor read the items by index.
 */
public abstract class PoolableObject implements Poolable {

	private ListObserver[] observers = new ListObserver[2];
	private int observerCount = 0;

	public abstract int size();

	public abstract Object get(int index);

	public abstract Object removeAt(int index);

	public void addObserver(ListObserver observer) {
		if (observerCount == observers.length) {
			observers = java.util.Arrays.copyOf(observers, observerCount * 2);
		}
		observers[observerCount++] = observer;
	}

	public void removeObserver(ListObserver observer) {
		for (int i = 0; i < observerCount; i++) {
			if (observers[i] == observer) {
				System.arraycopy(observers, i + 1, observers, i, --observerCount - i);
				observers[observerCount] = null;
				return;
			}
		}
	}

	/** Takes back a cursor that its user is done with. */
	public void release(PooledItem item) {
		if (item instanceof ListObserver) {
			removeObserver((ListObserver) item);
		}
	}

	protected void fireInserted(int index) {
		for (int i = 0; i < observerCount; i++) {
			observers[i].onInserted(index);
		}
	}

	protected void fireRemoved(int index) {
		for (int i = 0; i < observerCount; i++) {
			observers[i].onRemoved(index);
		}
	}

	protected void fireCleared() {
		for (int i = 0; i < observerCount; i++) {
			observers[i].onCleared();
		}
	}

	public void reuse() {
		observerCount = 0;
	}

	public void recycle() {
		while (observerCount > 0) {
			observers[--observerCount] = null;
		}
	}
}
