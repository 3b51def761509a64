package neat.system.registry;

import neat.crypt.ObjectMap;
import neat.system.ObjectPool;
import neat.system.Resource;

/**
 * A table of the objects a resource tree shares, each under its owner token;
 * attached to the tree under KIND.
 */
public class ResourceTable extends Resource {

	public static final Object KIND = ResourceTable.class;

	private static ObjectPool pool = new ObjectPool(ResourceTable.class);

	/**
	 * This is null while the table waits in its pool. reuse gives it a map, and recycle deletes
	 * that map.
	 */
	private ObjectMap entries = null;

	public static ResourceTable obtain(Resource parent) {
		ResourceTable table = (ResourceTable) pool.obtain();
		// The table is attached under KIND, so the tree finds its table there.
		table.attach(parent, KIND);
		return table;
	}

	public void register(Object token, Object value) {
		// This is only valid between reuse and recycle, while entries is set.
		entries.put(token, value);
	}

	/** @return the object registered under token, or null */
	public Object lookup(Object token) {
		return entries.get(token);
	}

	public int getKind() {
		return 0;
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		entries = ObjectMap.obtain();
		super.reuse();
	}

	public void recycle() {
		entries.delete();
		entries = null;
		super.recycle();
	}
}
