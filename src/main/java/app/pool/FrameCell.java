/*
 * Keeps one shared pool for a class whose name is rebuilt when this class loads. obtain and
 * newShadow take objects from that pool, and release gives them back. Before an object is reused,
 * recycle deletes and clears the three handles, then defers to the parent's recycle.
 */
package app.pool;

import app.editor.ActorFactory;
import app.editor.Actor;
import app.editor.Scene2;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

public class FrameCell extends PooledSceneNode {
	private static ObjectPool pool;
	public Handle first = null;
	public Handle second = null;
	public Handle third = null;
	private static Class poolClass;
	private static String poolClassName;

	static {
		// decode the name of the pooled class
		char[] chars = "m+Ni/c4Ri\u0019~:S\"\u001Ci7R".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key cycles with the index modulo 5, so index 7 uses key 62 and index 10 wraps
			// back to 12.
			switch (i % 5) {
				case 0:
					key = 12;
					break;
				case 1:
					key = 91;
					break;
				case 2:
					key = 62;
					break;
				case 3:
					key = 71;
					break;
				default:
					key = 95;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		poolClassName = new String(chars).intern();
		// poolClass is still null at this point, so the name is always resolved through loadClass
		// here.
		pool = new ObjectPool(poolClass != null ? poolClass : (poolClass = loadClass(poolClassName)));
	}

	public Actor createActor(Scene2 scene) {
		return ActorFactory.create(scene);
	}
	public void release() {
		pool.release(this);
	}
	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}
	public static FrameCell obtain() {
		return (FrameCell) pool.obtain();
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
