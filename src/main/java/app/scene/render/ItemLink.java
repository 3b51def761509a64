package app.scene.render;

import neat.crypt.ByteSource;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * The place of one item in an {@link ItemTable}: the item, its key and its
 * neighbours in drawing order.
 */
public class ItemLink implements Poolable {

	private static ObjectPool pool = new ObjectPool(ItemLink.class);

	ItemTable table = null;
	ItemLink previous = null;
	ItemLink next = null;
	Sortable item = null;
	private ByteSource key = null;

	static ItemLink obtain(ItemTable table, ByteSource key, Sortable item) {
		ItemLink link = (ItemLink) pool.obtain();
		link.table = table;
		link.key = (key != null) ? key.copy() : null;
		link.item = item;
		return link;
	}

	public SceneItem getItem() {
		return item;
	}

	public ByteSource getKey() {
		return key;
	}

	public ItemLink next() {
		return next;
	}

	public ItemLink previous() {
		return previous;
	}

	public ItemLink getNext() {
		return next();
	}

	public ItemLink getPrev() {
		return previous();
	}

	public void relink() {
		invalidate();
	}

	/** The item's order changed: it is put back in its place. */
	public void invalidate() {
		table.sort(this);
	}

	/** Takes the item out of the table. */
	public void delete() {
		table.unlink(this);
		pool.release(this);
	}

	public void reuse() {
	}

	public void recycle() {
		if (key != null) {
			key.delete();
			key = null;
		}
		table = null;
		previous = next = null;
		item = null;
	}
}
