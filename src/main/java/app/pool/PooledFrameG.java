/*
 * Pools scene-node frames whose reference fields hold Handle and ByteSource objects and whose int
 * fields hold counters, with a matching actor built through OpFactoryE. A static initializer
 * decodes a class name, loads that class and builds the one ObjectPool that obtain, newShadow and
 * release all share. recycle deletes and clears every reference field before deferring to Message,
 * while reuse defers to Message first and then zeroes every int counter. Any static method that
 * touches the pool triggers the static initializer, so the pool exists before the first acquire.
 */
package app.pool;

import app.editor.Actor;
import app.editor.OpFactoryE;
import app.editor.Scene2;
import neat.crypt.ByteSource;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

public class PooledFrameG extends Message {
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
	public ByteSource partU = null;
	public ByteSource partV = null;
	/**
	 * These plain counters are not touched by recycle; reuse is the only place they are reset to
	 * zero.
	 */
	public int countW;
	public int countX;
	public int countY;
	public Handle partZ = null;
	public ByteSource partAb = null;
	public ByteSource partBb = null;
	public Handle partCb = null;
	public ByteSource partDb = null;
	public Handle partEb = null;
	public ByteSource partFb = null;
	public ByteSource partGb = null;
	public Handle partHb = null;
	public ByteSource partIb = null;
	public ByteSource partJb = null;
	public ByteSource partKb = null;
	public ByteSource partLb = null;
	public ByteSource partMb = null;
	public int countNb;
	public ByteSource partOb = null;

	/** Builds the matching actor for the given scene. */
	public Actor createActor(Scene2 scene) {
		// Hands the scene unchanged to OpFactoryE and returns whatever actor it creates; this
		// frame keeps no reference to it.
		return OpFactoryE.create(scene);
	}

	public void release() {
		pool.release(this);
	}
	
	public static Shadow newShadow() {
		return (Shadow)pool.acquire();
	}
	
	/**
	 * Same acquire as newShadow, but the result is cast to PooledFrameG instead of Shadow, so it
	 * relies on the pool producing instances of this class.
	 */
	public static PooledFrameG obtain() {
		return (PooledFrameG)pool.acquire();
	}
	
	/**
	 * The superclass runs first, then countW, countX, countY and countNb go back to zero; a new
	 * int field added to this class needs its own reset here.
	 */
	public void reuse() {
		super.reuse();
		countW = 0;
		countX = 0;
		countY = 0;
		countNb = 0;
	}
	
	/**
	 * Each non-null Handle or ByteSource is deleted and then nulled, so a second recycle on the
	 * same frame skips it instead of deleting it twice; super.recycle runs last, after all of this
	 * class's fields.
	 */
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
		if (partM != null) {
			partM.delete();
			partM = null;
		}
		if (partN != null) {
			partN.delete();
			partN = null;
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
		if (partZ != null) {
			partZ.delete();
			partZ = null;
		}
		if (partAb != null) {
			partAb.delete();
			partAb = null;
		}
		if (partBb != null) {
			partBb.delete();
			partBb = null;
		}
		if (partCb != null) {
			partCb.delete();
			partCb = null;
		}
		if (partDb != null) {
			partDb.delete();
			partDb = null;
		}
		if (partEb != null) {
			partEb.delete();
			partEb = null;
		}
		if (partFb != null) {
			partFb.delete();
			partFb = null;
		}
		if (partGb != null) {
			partGb.delete();
			partGb = null;
		}
		if (partHb != null) {
			partHb.delete();
			partHb = null;
		}
		if (partIb != null) {
			partIb.delete();
			partIb = null;
		}
		if (partJb != null) {
			partJb.delete();
			partJb = null;
		}
		if (partKb != null) {
			partKb.delete();
			partKb = null;
		}
		if (partLb != null) {
			partLb.delete();
			partLb = null;
		}
		if (partMb != null) {
			partMb.delete();
			partMb = null;
		}
		if (partOb != null) {
			partOb.delete();
			partOb = null;
		}
		super.recycle();
	}
	
	private static Class poolClass;
	private static String poolClassName;

	// The pooled class name is stored XOR-encoded.
	static {
		char[] chars = "]u#${Sj?$[Sj?oozw2gn{".toCharArray();
		// The key cycles through five values by index, for example index 7 gives 7 % 5 = 2 and key
		// 83, while indexes 4 and 9 fall to the default key 11.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 60; break;
				case 1: key = 5; break;
				case 2: key = 83; break;
				case 3: key = 10; break;
				default: key = 11; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		poolClassName = new String(chars).intern();
		// poolClass has no initializer and is still null here, so the class is always loaded
		// through loadClass and cached before the pool is built.
		pool = new ObjectPool(poolClass != null ? poolClass : (poolClass = loadClass(poolClassName)));
	}
	/**
	 * A missing class becomes NoClassDefFoundError, which escapes the static initializer and
	 * leaves this class unusable for every later access.
	 */
	static Class loadClass(String name) {
		try { return Class.forName(name); }
		catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
	}
}
