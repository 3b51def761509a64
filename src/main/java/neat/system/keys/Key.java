package neat.system.keys;

import neat.crypt.ByteSource;
import neat.system.ObjectPool;
import neat.system.Resource;

/**
 * A named key of the service tree. The one attached under ROOT names the
 * font family that text is drawn in.
 */
public class Key extends Resource {

	public static final Object ROOT = Key.class;

	private static ObjectPool pool = new ObjectPool(Key.class);

	private ByteSource name = null;

	public static Key obtain(Resource parent, Object token, ByteSource name) {
		Key key = (Key) pool.obtain();
		key.name = name.copy();
		key.attach(parent, token);
		return key;
	}

	public ByteSource getName() {
		return name;
	}

	public int getKind() {
		return 0;
	}

	public void delete() {
		pool.release(this);
	}

	public void recycle() {
		if (name != null) {
			name.delete();
			name = null;
		}
		super.recycle();
	}
}
