package app.pool;

import neat.crypt.dump.Shadow;
import neat.crypt.dump.DumpList;
import neat.system.ObjectPool;

public class PooledFrameF extends DumpList {
	private static ObjectPool pool;
	
	public static transient PooledTile _default;

	public void release() {
		pool.release(this);
	}
	
	public static Shadow newShadow() {
		return (Shadow)pool.acquire();
	}
	
	public static PooledFrameF obtain() {
		return (PooledFrameF)pool.acquire();
	}
	
	private static Class poolClass;
	private static String poolClassName;

	// The pooled class name is stored XOR-encoded.
	static {
		char[] chars = "\u001Bq6A<\u0015n*A\u001C\u0015n*\n(<s'\u0002)<".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 122; break;
				case 1: key = 1; break;
				case 2: key = 70; break;
				case 3: key = 111; break;
				default: key = 76; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		poolClassName = new String(chars).intern();
		pool = new ObjectPool(poolClass != null ? poolClass : (poolClass = loadClass(poolClassName)));
	}
	static Class loadClass(String name) {
		try { return Class.forName(name); }
		catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
	}
}
