package app.pool;

import app.editor.Actor;
import app.editor.FadeView;
import app.editor.Scene2;
import neat.crypt.ByteSource;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

public class TrailBundle extends PooledSceneNode {
	private static ObjectPool pool;
	public Handle first = null;
	public Handle second = null;
	public Handle third = null;
	public Handle fourth = null;
	public Handle fifth = null;
	public ByteSource sixth = null;
	public ByteSource seventh = null;
	public ByteSource eighth = null;
	private static Class poolClass;
	private static String poolClassName;

	static {
		// decode the name of the pooled class
		char[] chars = "\u0004\u0017\u0012\u000Eo\n\u0008\u000E\u000EK\u0017\u0006\u000BL]\u0010\u0009\u0006Lz".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 101;
					break;
				case 1:
					key = 103;
					break;
				case 2:
					key = 98;
					break;
				case 3:
					key = 32;
					break;
				default:
					key = 31;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		poolClassName = new String(chars).intern();
		pool = new ObjectPool(poolClass != null ? poolClass : (poolClass = loadClass(poolClassName)));
	}

	public Actor createActor(Scene2 scene) {
		return FadeView.obtain(scene);
	}
	public void release() {
		pool.release(this);
	}
	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}
	public static TrailBundle obtain() {
		return (TrailBundle) pool.obtain();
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
