/*
 * Pools objects of a class named by a string rebuilt when this class loads. obtain and newShadow
 * take from that pool, and release gives objects back. recycle deletes both handles and nulls
 * them, so a repeated recycle skips them, then calls the parent's recycle.
 */
package app.pool;

import app.editor.Actor;
import app.editor.Scene2;
import app.editor.SpriteFactory;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

public class PairBinder extends PooledRenderable {
	private static ObjectPool pool;
	public Handle first = null;
	public Handle second = null;
	private static Class poolClass;
	private static String poolClassName;

	static {
		// decode the name of the pooled class
		char[] chars = "\u0010)98_\u001E6%8\u007F\u00100;TF\u001F=,d".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			// Each char is XORed with a key picked by index modulo 5, so index 3 uses 22 and index
			// 5 starts over at 113.
			switch (i % 5) {
				case 0:
					key = 113;
					break;
				case 1:
					key = 89;
					break;
				case 2:
					key = 73;
					break;
				case 3:
					key = 22;
					break;
				default:
					key = 47;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		poolClassName = new String(chars).intern();
		pool = new ObjectPool(poolClass != null ? poolClass : (poolClass = loadClass(poolClassName)));
	}

	public Actor createActor(Scene2 scene) {
		return SpriteFactory.create(scene);
	}
	public void release() {
		pool.release(this);
	}
	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}
	public static PairBinder obtain() {
		return (PairBinder) pool.obtain();
	}
	public void reuse() {
		super.reuse();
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
		super.recycle();
	}

	static Class loadClass(String clazz) {
		try {
			return Class.forName(clazz);
		} catch (ClassNotFoundException e) {
			// A missing class surfaces as an Error, so loading this class fails instead of leaving
			// pool unset.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
