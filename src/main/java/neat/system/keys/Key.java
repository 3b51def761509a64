package neat.system.keys;

import neat.system.ObjectPool;
import neat.system.Resource;

/**
 * A named key of the service tree. The renderer looks for one attached
 * under ROOT for the font family of its text; this program attaches none,
 * so text is drawn in the plain sans-serif family.
 */
public class Key extends Resource {

	/**
	 * The class object, so the renderer and any attacher use the same key.
	 */
	public static final Object ROOT = Key.class;

	private static ObjectPool pool = new ObjectPool(Key.class);

	public int getKind() {
		return 0;
	}

	/**
	 * The key goes back to its pool instead of being dropped.
	 */
	public void delete() {
		pool.release(this);
	}
}
