package app.scene.render;

import neat.crypt.ObjectIterator;
import neat.crypt.ObjectList;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * One end of the links between scene items: an item keeps a handle for each
 * kind of tie it has with others (what it covers, what hides it...), and
 * links it to the other items' handles; both ends see the link. Walking a
 * handle gives the owners of the handles it is linked to.
 */
public class Handle implements Poolable {

	private static ObjectPool pool = new ObjectPool(Handle.class);

	private HandleListener owner = null;
	private ObjectList links = null;

	public static Handle obtain(HandleListener owner) {
		Handle handle = (Handle) pool.obtain();
		handle.owner = owner;
		return handle;
	}

	public HandleListener getOwner() {
		return owner;
	}

	/** Links this handle and other both ways. */
	public void link(Handle other) {
		if (other == this || links.contains(other)) {
			return;
		}
		links.add(other);
		other.links.add(this);
	}

	public boolean contains(Handle other) {
		return links.contains(other);
	}

	public ObjectIterator iterator() {
		return links.iterator();
	}

	/** @return the owner of the next linked handle, null after the last */
	public Object next(ObjectIterator iterator) {
		if (!iterator.hasNext()) {
			return null;
		}
		return ((Handle) iterator.next()).owner;
	}

	/** Drops all links, telling the owners at the other ends. */
	public void clear() {
		while (!links.isEmpty()) {
			Handle other = (Handle) links.removeLast();
			other.links.remove(this);
			other.owner.onHandleChanged(other, owner);
		}
	}

	public void delete() {
		clear();
		owner.validateHandle(this);
		pool.release(this);
	}

	public void reuse() {
		links = ObjectList.obtain();
	}

	public void recycle() {
		links.delete();
		links = null;
		owner = null;
	}
}
