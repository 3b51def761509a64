/*
 * Pools scene-node frames that hold eleven Handle parts and build their actor through GameFlow.
 * obtain and newShadow take instances from one static ObjectPool, and release returns them to it.
 * That pool is created when the class initializes, from a class whose name is XOR-decoded in the
 * static block. recycle deletes each part before handing over to PooledSceneNode.
 */
package app.pool;

import app.editor.Actor;
import app.editor.GameFlow;
import app.editor.Scene2;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

public class PooledFrameH extends PooledSceneNode {
	private static ObjectPool pool;
	
	/**
	 * All eleven parts are released and cleared in recycle, in declaration order.
	 */
	public Handle partB = null;
	public Handle partC = null;
	public Handle partD = null;
	public Handle partE = null;
	public Handle partF = null;
	public Handle partG = null;
	public Handle partH = null;
	public Handle partI = null;
	public Handle partJ = null;
	public Handle partK = null;
	public Handle partL = null;

	/** Builds the matching actor for the given scene. */
	public Actor createActor(Scene2 scene) {
		return GameFlow.create(scene);
	}

	public void release() {
		pool.release(this);
	}
	
	public static Shadow newShadow() {
		return (Shadow)pool.acquire();
	}
	
	public static PooledFrameH obtain() {
		return (PooledFrameH)pool.acquire();
	}
	
	/**
	 * There is no state of its own to reset, since this class declares no primitive fields.
	 */
	public void reuse() {
		super.reuse();
	}
	
	/**
	 * Deleting only non-null parts and nulling each one keeps a repeated recycle from deleting a
	 * Handle twice.
	 */
	public void recycle() {
		if (partB != null) {
			partB.delete();
			partB = null;
		}
		if (partC != null) {
			partC.delete();
			partC = null;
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
		if (partG != null) {
			partG.delete();
			partG = null;
		}
		if (partH != null) {
			partH.delete();
			partH = null;
		}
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
		super.recycle();
	}
	
	private static Class poolClass;
	private static String poolClassName;

	// The pooled class name is stored XOR-encoded.
	static {
		char[] chars = "e;r\u007FRk$n\u007Frk$n4FB9c<GL".toCharArray();
		// Index i uses key number i % 5, so index 12 gives 12 % 5 = 2 and key 2.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 4; break;
				case 1: key = 75; break;
				case 2: key = 2; break;
				case 3: key = 81; break;
				default: key = 34; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		poolClassName = new String(chars).intern();
		// Failure to find the decoded class throws NoClassDefFoundError from here, so the pool is
		// never created.
		pool = new ObjectPool(poolClass != null ? poolClass : (poolClass = loadClass(poolClassName)));
	}
	static Class loadClass(String name) {
		try { return Class.forName(name); }
		catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
	}
}
