package app.pool;

import app.editor.Actor;
import app.editor.Monster;
import app.editor.Scene2;
import neat.crypt.ByteSource;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

public class PooledFrameD extends Message {
	private static ObjectPool pool;
	
	public Handle layerName = null;
	public Handle baseModel = null;
	public Handle flaggedModel = null;
	public Handle frozenModel = null;
	public Handle bodySpec = null;
	public ByteSource templateSource = null;

	/** Builds the matching actor for the given scene. */
	public Actor createActor(Scene2 scene) {
		return Monster.create(scene);
	}

	public void release() {
		pool.release(this);
	}
	
	public static Shadow newShadow() {
		return (Shadow)pool.acquire();
	}
	
	public static PooledFrameD obtain() {
		return (PooledFrameD)pool.acquire();
	}
	
	public void reuse() {
		super.reuse();
	}
	
	public void recycle() {
		if (layerName != null) {
			layerName.delete();
			layerName = null;
		}
		if (baseModel != null) {
			baseModel.delete();
			baseModel = null;
		}
		if (flaggedModel != null) {
			flaggedModel.delete();
			flaggedModel = null;
		}
		if (frozenModel != null) {
			frozenModel.delete();
			frozenModel = null;
		}
		if (bodySpec != null) {
			bodySpec.delete();
			bodySpec = null;
		}
		if (templateSource != null) {
			templateSource.delete();
			templateSource = null;
		}
		super.recycle();
	}
	
	private static Class poolClass;
	private static String poolClassName;

	// The pooled class name is stored XOR-encoded.
	static {
		char[] chars = "otX\u0013&akD\u0013\u0006akDX2HvIP3J".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 14; break;
				case 1: key = 4; break;
				case 2: key = 40; break;
				case 3: key = 61; break;
				default: key = 86; break;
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
