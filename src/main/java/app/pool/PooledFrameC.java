package app.pool;

import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

public class PooledFrameC extends Shadow {
	private static ObjectPool pool;
	
	public Handle part = null;
	public int count;
	public PooledExtra extra = null;

	public void release() {
		pool.release(this);
	}
	
	public static Shadow newShadow() {
		return (Shadow)pool.acquire();
	}
	
	public static PooledFrameC obtain() {
		return (PooledFrameC)pool.acquire();
	}
	
	public void reuse() {
		super.reuse();
		count = 0;
	}
	
	public void recycle() {
		if (part != null) {
			part.delete();
			part = null;
		}
		if (extra != null) {
			extra.delete();
			extra = null;
		}
		super.recycle();
	}
	
	private static Class poolClass;
	private static String poolClassName;

	// The pooled class name is stored XOR-encoded.
	static {
		char[] chars = "^S#$\u0009PL?$)PL?o\u001DyQ2g\u001C|".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 63; break;
				case 1: key = 35; break;
				case 2: key = 83; break;
				case 3: key = 10; break;
				default: key = 121; break;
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
