package neat.util.data;

import neat.core.data.ResourceLoader;
import neat.crypt.ByteSource;
import neat.crypt.ObjectList;
import neat.crypt.PacketCodec;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;
import neat.system.Poolable;
import neat.system.input.InputSystem;

/**
 * Finds the records the program has saved in a document of its store.
 */
public class NodeSearch implements Poolable {

	private static ObjectPool pool = new ObjectPool(NodeSearch.class);

	public static NodeSearch obtain() {
		return (NodeSearch) pool.obtain();
	}

	/**
	 * @return new records of each record saved in the document named
	 *         document, after prefix (a list the caller deletes; the
	 *         records are the caller's)
	 */
	public ObjectList search(InputSystem store, ByteSource prefix, ByteSource document) {
		// The combined name belongs to this method. It is deleted at the end, after every load has
		// used it.
		ByteSource name = PacketCodec.combine(document, prefix);
		ObjectList found = ObjectList.obtain();
		ObjectList names = store.names(name);
		store.dispatch(name, true, 0);
		for (int i = 0; i < names.size(); i++) {
			Shadow record = ResourceLoader.getInstance().load(name, null, (ByteSource) names.get(i));
			// A name that loads nothing is skipped, so found can be shorter than names, or empty.
			if (record != null) {
				found.add(record);
			}
		}
		// Each name is destroyed before the list itself is deleted. The loaded records stay alive
		// and pass to the caller through found.
		names.destroyAll();
		names.delete();
		name.delete();
		return found;
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
	}

	public void recycle() {
	}
}
