package app.pool;

import app.editor.Actor;
import app.editor.Scene2;
import app.editor.TableEditor;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

public class PooledFrameA extends Message {
	private static ObjectPool pool;
	
	public Handle partI = null;
	public Handle partJ = null;
	public Handle partK = null;
	public Handle partL = null;
	public Handle partM = null;
	public Handle partN = null;
	public Handle partO = null;
	public Handle partP = null;
	public Handle partQ = null;
	public Handle partR = null;
	public Handle partS = null;
	public Handle partT = null;
	public Handle partU = null;
	public Handle partV = null;
	public Handle partW = null;
	public Handle partX = null;
	public Handle partY = null;

	/** Builds the matching actor for the given scene. */
	public Actor createActor(Scene2 scene) {
		return TableEditor.create(scene);
	}

	public void release() {
		pool.release(this);
	}
	
	public static Shadow newShadow() {
		return (Shadow)pool.acquire();
	}
	
	public static PooledFrameA obtain() {
		return (PooledFrameA)pool.acquire();
	}
	
	public void reuse() {
		super.reuse();
	}
	
	public void recycle() {
		if (partI != null) {
			partI.delete();
			partI = null;
		}
		if (partJ != null) {
			partJ.delete();
			partJ = null;
		}
		if (partK != null) {
			partK.delete();
			partK = null;
		}
		if (partL != null) {
			partL.delete();
			partL = null;
		}
		if (partN != null) {
			partN.delete();
			partN = null;
		}
		if (partM != null) {
			partM.delete();
			partM = null;
		}
		if (partO != null) {
			partO.delete();
			partO = null;
		}
		if (partP != null) {
			partP.delete();
			partP = null;
		}
		if (partQ != null) {
			partQ.delete();
			partQ = null;
		}
		if (partR != null) {
			partR.delete();
			partR = null;
		}
		if (partS != null) {
			partS.delete();
			partS = null;
		}
		if (partT != null) {
			partT.delete();
			partT = null;
		}
		if (partU != null) {
			partU.delete();
			partU = null;
		}
		if (partV != null) {
			partV.delete();
			partV = null;
		}
		if (partW != null) {
			partW.delete();
			partW = null;
		}
		if (partX != null) {
			partX.delete();
			partX = null;
		}
		if (partY != null) {
			partY.delete();
			partY = null;
		}
		super.recycle();
	}
	
	private static Class poolClass;
	private static String poolClassName;

	// The pooled class name is stored XOR-encoded.
	static {
		char[] chars = "/\u001C\\)=!\u0003@)\u001D!\u0003@b)\u0008\u001EMj(\u000F".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 78; break;
				case 1: key = 108; break;
				case 2: key = 44; break;
				case 3: key = 7; break;
				default: key = 77; break;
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
