package app.effect2;

import neat.crypt.ByteSource;
import neat.system.ObjectPool;
import neat.system.Poolable;

public class PooledSlot implements Poolable {
	private static Class poolClass;
	private static String poolClassName = decode("\u000Eo,0\u0006\u0009y9}\u0017]1\u000Cq\u000C\u0003z8M\u000F\u0000k");

	public static PooledSlot obtain() {
		return (PooledSlot) pool.obtain();
	}

	private static ObjectPool pool;
	public int layer;
	public int order;
	public int slot;
	public ByteSource ownedHandle = null;

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		this.layer = -1;
		this.order = -1;
		this.slot = -1;
	}

	public void recycle() {
		if (this.ownedHandle != null) {
			this.ownedHandle.delete();
			this.ownedHandle = null;
		}
	}
	static {
		poolClass = poolClass != null ? poolClass
				: (poolClass = loadClass(poolClassName));
		pool = new ObjectPool(poolClass);
	}

	static Class loadClass(String className) {
		Class aClass;
		try {
			aClass = Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		return aClass;
	}

	// Reverses the XOR mask applied to the stored string literal.
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 111;
				break;
			case 1:
				key = 31;
				break;
			case 2:
				key = 92;
				break;
			case 3:
				key = 30;
				break;
			default:
				key = 99;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
