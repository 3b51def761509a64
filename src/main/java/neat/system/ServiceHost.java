package neat.system;

import neat.system.registry.ResourceTable;

/**
 * The root of the program's tree of services: each service (the renderer,
 * the sound device, ...) attaches to it under its owner token, and
 * getService(token) hands it out. Services that are no resources (the
 * input service, the frame limiter) are registered in a ResourceTable
 * attached to it, and getKind(token) finds them there too.
 */
public class ServiceHost extends Resource {

	/** the token the host itself is found under */
	public static final Object ID = ServiceHost.class;

	private static ObjectPool pool = new ObjectPool(ServiceHost.class);

	private static final PoolBase memory = new PoolBase();

	public static ServiceHost obtain() {
		ServiceHost host = (ServiceHost) pool.obtain();
		host.attach(null, null);
		return host;
	}

	/** @return the host for ID, else the service attached or registered under token, or null */
	public Object getKind(Object token) {
		if (token == ID) {
			return this;
		}
		Object found = super.getKind(token);
		if (found == null && token != ResourceTable.KIND) {
			ResourceTable table = (ResourceTable) super.getKind(ResourceTable.KIND);
			if (table != null) {
				found = table.lookup(token);
			}
		}
		return found;
	}

	/** Registers a service that is no resource under token. */
	public void register(Object token, Object service) {
		ResourceTable table = (ResourceTable) super.getKind(ResourceTable.KIND);
		if (table == null) {
			table = ResourceTable.obtain(this);
		}
		table.register(token, service);
	}

	/** @return the memory kept by the program's object pools */
	public PoolBase getPool() {
		return memory;
	}

	public int getKind() {
		return 0;
	}

	public void delete() {
		pool.release(this);
	}
}
