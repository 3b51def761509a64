/*
 * Holds the text value a scene style's action binds to its key, in instances taken from and
 * returned to one shared pool.
 */
package app.effect2.graphics;

import neat.crypt.ByteSource;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * A value a scene style's action binds to its key.
 */
public class ValueSpec extends Shadow {

	private static ObjectPool pool = new ObjectPool(ValueSpec.class);

	public ByteSource value = null;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		// The value is deleted and cleared before super.recycle, so a reused instance starts with
		// no value.
		if (value != null) {
			value.delete();
			value = null;
		}
		super.recycle();
	}
}
