package neat.crypt;

import neat.system.ObjectPool;

/**
 * The cursor of an {@link ObjectList}. It observes its list, so that it
 * keeps its place when items are inserted or removed.
 */
public class ListCursor extends PooledItem implements ListObserver {

	private static ObjectPool pool = new ObjectPool(ListCursor.class);

	private PoolableObject list = null;
	/** index of the item the cursor stands on */
	private int position;
	/** true once next() has returned the item at position */
	private boolean delivered;
	/** how many items are visited, or -1 for all */
	private int length;

	public static ListCursor obtain(PoolableObject list) {
		ListCursor cursor = (ListCursor) pool.obtain();
		cursor.reset(list);
		return cursor;
	}

	/** Binds the cursor to list, before its first item. */
	public void reset(PoolableObject list) {
		setPool(list);
		resetState();
	}

	/** Unbinds the cursor from its list. */
	public void detach() {
		setPool(null);
		resetState();
	}

	protected void setPool(PoolableObject pool) {
		list = pool;
	}

	protected PoolableObject getPool() {
		return list;
	}

	protected void resetState() {
		position = 0;
		delivered = false;
		length = -1;
	}

	protected void setLength(int length) {
		this.length = length;
	}

	protected void setOffset(int offset) {
		position = offset;
		delivered = false;
	}

	protected void clearBuffer() {
		setLength(0);
	}

	public boolean isValid() {
		return list != null;
	}

	public int size() {
		if (list == null) {
			return 0;
		}
		return length < 0 ? list.size() : Math.min(length, list.size());
	}

	public boolean hasNext() {
		return (delivered ? position + 1 : position) < size();
	}

	public Object next() {
		if (delivered) {
			position++;
		}
		delivered = true;
		return list.get(position);
	}

	public boolean hasCurrent() {
		return position < size();
	}

	public Object current() {
		return list.get(position);
	}

	public void advance() {
		position++;
		delivered = false;
	}

	public Object key() {
		return Integer.valueOf(position);
	}

	public Object currentKey() {
		return key();
	}

	public int index() {
		return position;
	}

	public void remove() {
		list.removeAt(position);
	}

	public void onInserted(int index) {
		if (index < position || (index == position && delivered)) {
			position++;
		}
	}

	public void onRemoved(int index) {
		if (index < position) {
			position--;
		} else if (index == position) {
			delivered = false;
		}
	}

	public void onCleared() {
		position = 0;
		delivered = false;
	}

	/** Gives the cursor back to its list, to be used again by its next iterator(). */
	public void delete() {
		if (list instanceof ObjectList && ((ObjectList) list).attach(this)) {
			return;
		}
		pool.release(this);
	}

	public void recycle() {
		super.recycle();
		detach();
	}
}
