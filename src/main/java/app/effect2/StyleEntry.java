package app.effect2;

import neat.crypt.ByteSource;
import neat.crypt.ObjectList;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * A style group of a text layout: the keys it holds and how many of them may
 * be picked at once.
 */
public class StyleEntry implements Poolable {

	private static ObjectPool pool = new ObjectPool(StyleEntry.class);

	public ByteSource key = null;
	public ObjectList members = null;
	public int limit;

	public static StyleEntry obtain() {
		return (StyleEntry) pool.obtain();
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		limit = 0;
	}

	public void recycle() {
		if (key != null) {
			key.delete();
			key = null;
		}
		if (members != null) {
			members.destroyAll();
			members.delete();
			members = null;
		}
	}
}
