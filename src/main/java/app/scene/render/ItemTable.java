package app.scene.render;

import neat.crypt.ByteSource;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * The items of a scene in drawing order, first drawn first: each item is put
 * before the first one it compares lower than, and put back in its place when
 * its order changes; an item whose place changed is told (LinkListener).
 */
public class ItemTable implements Poolable {

	private static ObjectPool pool = new ObjectPool(ItemTable.class);

	private ItemLink first = null;
	private ItemLink last = null;

	public static ItemTable create() {
		return (ItemTable) pool.obtain();
	}

	public ItemLink first() {
		return first;
	}

	public ItemLink last() {
		return last;
	}

	/** @return the link of the item, in its place */
	public ItemLink insert(ByteSource key, Sortable item) {
		ItemLink link = ItemLink.obtain(this, key, item);
		place(link);
		return link;
	}

	private void place(ItemLink link) {
		ItemLink at = first;
		while (at != null && link.item.compareLayer(at.item) >= 0) {
			at = at.next;
		}
		link.next = at;
		link.previous = (at != null) ? at.previous : last;
		if (link.previous != null) {
			link.previous.next = link;
		} else {
			first = link;
		}
		if (at != null) {
			at.previous = link;
		} else {
			last = link;
		}
	}

	void unlink(ItemLink link) {
		if (link.previous != null) {
			link.previous.next = link.next;
		} else if (first == link) {
			first = link.next;
		}
		if (link.next != null) {
			link.next.previous = link.previous;
		} else if (last == link) {
			last = link.previous;
		}
		link.previous = link.next = null;
	}

	void sort(ItemLink link) {
		ItemLink next = link.next;
		unlink(link);
		place(link);
		if (link.next != next && link.item instanceof LinkListener) {
			((LinkListener) link.item).onAttachChanged(link.next);
		}
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
	}

	public void recycle() {
		while (first != null) {
			first.delete();
		}
	}
}
