package app.effect2.graphics;

import neat.crypt.ObjectIterator;
import neat.crypt.dump.DumpList;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * The actions of a scene style, by the key they bind.
 */
public class KeyedSpecMap extends DumpList {

	private static ObjectPool pool = new ObjectPool(KeyedSpecMap.class);

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public ObjectIterator keyIterator() {
		return keys();
	}
}
