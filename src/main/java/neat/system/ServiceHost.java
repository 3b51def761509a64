package neat.system;

/**
 * The root of the program's tree of services: each service (the renderer,
 * the sound device, ...) attaches to it under its owner token, and
 * getService(token) hands it out.
 */
public class ServiceHost extends Resource {

	private static ObjectPool pool = new ObjectPool(ServiceHost.class);

	public static ServiceHost obtain() {
		ServiceHost host = (ServiceHost) pool.obtain();
		host.attach(null, null);
		return host;
	}

	public int getKind() {
		return 0;
	}

	public void delete() {
		pool.release(this);
	}
}
