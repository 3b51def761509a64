package app.pool;

import app.editor.Actor;
import app.editor.OpFactoryD;
import app.editor.Scene2;
import app.resource.RectangleClip;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

public class PooledFrameE extends PooledSceneNode {
	private static ObjectPool pool;
	
	public RectangleClip primary = null;
	public boolean enabled;
	public Handle partD = null;
	public Handle partE = null;
	public Handle partF = null;
	public neat.geom.handle.GeomHandle secondaryG = null;
	public Handle partH = null;
	public neat.geom.handle.GeomHandle secondaryI = null;
	public float scale3;
	public int index;
	public Handle partL = null;
	public RectangleClip secondaryM = null;
	public Handle partN = null;
	public Handle partO = null;

	/** Builds the matching actor for the given scene. */
	public Actor createActor(Scene2 scene) {
		return OpFactoryD.create(scene);
	}

	public void release() {
		pool.release(this);
	}
	
	public static Shadow newShadow() {
		return (Shadow)pool.acquire();
	}
	
	public static PooledFrameE obtain() {
		return (PooledFrameE)pool.acquire();
	}
	
	public void reuse() {
		super.reuse();
		enabled = false;
		scale3 = 0.0F;
		index = 0;
	}
	
	public void recycle() {
		if (primary != null) {
			primary.delete();
			primary = null;
		}
		if (partD != null) {
			partD.delete();
			partD = null;
		}
		if (partE != null) {
			partE.delete();
			partE = null;
		}
		if (partF != null) {
			partF.delete();
			partF = null;
		}
		if (secondaryG != null) {
			secondaryG.delete();
			secondaryG = null;
		}
		if (partH != null) {
			partH.delete();
			partH = null;
		}
		if (secondaryI != null) {
			secondaryI.delete();
			secondaryI = null;
		}
		if (partL != null) {
			partL.delete();
			partL = null;
		}
		if (secondaryM != null) {
			secondaryM.delete();
			secondaryM = null;
		}
		if (partN != null) {
			partN.delete();
			partN = null;
		}
		if (partO != null) {
			partO.delete();
			partO = null;
		}
		super.recycle();
	}
	
	private static Class poolClass;
	private static String poolClassName;

	// The pooled class name is stored XOR-encoded.
	static {
		char[] chars = "\u0004Qu\u0009\u001B\nNi\u0009;\nNiB\u000F#SdJ\u000E ".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 101; break;
				case 1: key = 33; break;
				case 2: key = 5; break;
				case 3: key = 39; break;
				default: key = 107; break;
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
