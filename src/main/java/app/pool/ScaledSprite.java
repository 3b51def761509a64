package app.pool;

import neat.geom.handle.GeomHandle;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

public class ScaledSprite extends PooledTint {
	private static ObjectPool pool;
	public Handle first = null;
	public Handle second = null;
	public Handle third = null;
	public Handle fourth = null;
	public Handle fifth = null;
	public Handle sixth = null;
	public Handle seventh = null;
	public int repeatCount;
	public Handle eighth = null;
	public Handle ninth = null;
	public Handle tenth = null;
	public Handle eleventh = null;
	public Handle twelfth = null;
	public Handle thirteenth = null;
	public Handle fourteenth = null;
	public GeomHandle fifteenth = null;
	public float scale;
	public float rotation;
	private static Class poolClass;
	private static String poolClassName;

	static {
		// decode the name of the pooled class
		char[] chars = "o~WF7aaKF\u0014moK\r#]~U\u00013k".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 14;
					break;
				case 1:
					key = 14;
					break;
				case 2:
					key = 39;
					break;
				case 3:
					key = 104;
					break;
				default:
					key = 71;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		poolClassName = new String(chars).intern();
		pool = new ObjectPool(poolClass != null ? poolClass : (poolClass = loadClass(poolClassName)));
	}

	public void release() {
		pool.release(this);
	}
	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}
	public static ScaledSprite obtain() {
		return (ScaledSprite) pool.obtain();
	}
	public void reuse() {
		super.reuse();
		repeatCount = 1;
		scale = 1.0F;
		rotation = 0.0F;
	}
	public void recycle() {
		if (first != null) {
			first.delete();
			first = null;
		}
		if (second != null) {
			second.delete();
			second = null;
		}
		if (third != null) {
			third.delete();
			third = null;
		}
		if (fourth != null) {
			fourth.delete();
			fourth = null;
		}
		if (fifth != null) {
			fifth.delete();
			fifth = null;
		}
		if (sixth != null) {
			sixth.delete();
			sixth = null;
		}
		if (seventh != null) {
			seventh.delete();
			seventh = null;
		}
		if (eighth != null) {
			eighth.delete();
			eighth = null;
		}
		if (ninth != null) {
			ninth.delete();
			ninth = null;
		}
		if (tenth != null) {
			tenth.delete();
			tenth = null;
		}
		if (eleventh != null) {
			eleventh.delete();
			eleventh = null;
		}
		if (twelfth != null) {
			twelfth.delete();
			twelfth = null;
		}
		if (thirteenth != null) {
			thirteenth.delete();
			thirteenth = null;
		}
		if (fourteenth != null) {
			fourteenth.delete();
			fourteenth = null;
		}
		if (fifteenth != null) {
			fifteenth.delete();
			fifteenth = null;
		}
		super.recycle();
	}

	static Class loadClass(String clazz) {
		try {
			return Class.forName(clazz);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
