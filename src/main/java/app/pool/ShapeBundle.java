package app.pool;

import app.editor.Actor;
import app.editor.ButtonView;
import app.editor.Scene2;
import neat.crypt.ByteSource;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

public class ShapeBundle extends PooledSceneNode {
	private static ObjectPool pool;
	public Handle first = null;
	public Handle second = null;
	public ByteSource third = null;
	public ByteSource fourth = null;
	public Handle fifth = null;
	private static Class poolClass;
	private static String poolClassName;

	static {
		// decode the name of the pooled class
		char[] chars = "\u001D|'u'\u0013c;u\u0004\u0014m'>\u0015\u0009b372".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 124;
					break;
				case 1:
					key = 12;
					break;
				case 2:
					key = 87;
					break;
				case 3:
					key = 91;
					break;
				default:
					key = 87;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		poolClassName = new String(chars).intern();
		pool = new ObjectPool(poolClass != null ? poolClass : (poolClass = loadClass(poolClassName)));
	}

	public Actor createActor(Scene2 scene) {
		return ButtonView.obtain(scene);
	}
	public void release() {
		pool.release(this);
	}
	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}
	public static ShapeBundle obtain() {
		return (ShapeBundle) pool.obtain();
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
