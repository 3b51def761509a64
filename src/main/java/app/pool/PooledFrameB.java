package app.pool;

import app.editor.Actor;
import app.editor.ItemMenu;
import app.editor.Scene2;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

public class PooledFrameB extends PooledSceneNode {
	private static ObjectPool pool;
	
	public Handle part = null;

	/** Builds the matching actor for the given scene. */
	public Actor createActor(Scene2 scene) {
		return ItemMenu.create(scene);
	}

	public void release() {
		pool.release(this);
	}
	
	public static Shadow newShadow() {
		return (Shadow)pool.acquire();
	}
	
	public static PooledFrameB obtain() {
		return (PooledFrameB)pool.acquire();
	}
	
	public void reuse() {
		super.reuse();
	}
	
	public void recycle() {
		if (part != null) {
			part.delete();
			part = null;
		}
		super.recycle();
	}
	
	private static Class poolClass;
	private static String poolClassName;

	// The pooled class name is stored XOR-encoded.
	static {
		char[] chars = "\u001C;\u0015o\u0001\u0012$\u0009o!\u0012$\u0009$\u0015;9\u0004,\u0014?".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 125; break;
				case 1: key = 75; break;
				case 2: key = 101; break;
				case 3: key = 65; break;
				default: key = 113; break;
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
