package app.effect2.graphics;

import neat.crypt.ByteSource;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * A scene style's slot list: its entries as one text, separated by ';'.
 */
public class ListSpec extends Shadow {

	private static ObjectPool pool = new ObjectPool(ListSpec.class);

	public ByteSource entries = null;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		if (entries != null) {
			entries.delete();
			entries = null;
		}
		super.recycle();
	}
}
