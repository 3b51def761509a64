/*
 * Pools scene elements that hold clip handles and clip lists. obtain and newShadow take instances
 * from one static pool, and release puts them back. recycle deletes each clip reference that is
 * set before the base class recycles. The static initializer must run first: it rebuilds the
 * pooled class name, loads that class and creates the pool that all these methods use.
 */
package app.pool3;

import app.page.element.ElementBase;

import app.game.Sequencer;

import app.view.View;

import neat.system.ObjectPool;

import neat.crypt.dump.Handle;
import neat.crypt.dump.DumpList;
import neat.dump.core.Command;

public class SceneNode extends ElementBase {

	private static Class poolClass;

	private static ObjectPool pool;

	/**
	 * Each call asks Sequencer for a fresh instance, and nothing here caches it.
	 */
	public View createView() {
		return Sequencer.obtain();
	}

	public void release() {
		pool.release(this);
	}

	/**
	 * Takes from the same pool as obtain, but the result is typed as Command.
	 */
	public static Command newShadow() {
		return (Command) pool.obtain();
	}

	public static SceneNode obtain() {
		return (SceneNode) pool.obtain();
	}

	public void reuse() {
		super.reuse();
	}

	/**
	 * Setting each field to null after delete means a reused instance will not delete the same
	 * clip twice. super.recycle runs last, so base cleanup comes after the fields are cleared.
	 */
	public void recycle() {
		if(introClips!=null) { introClips.delete(); introClips = null; }
		if(outroClips!=null) { outroClips.delete(); outroClips = null; }
		if(slot0Clip!=null) { slot0Clip.delete(); slot0Clip = null; }
		if(slot2Clip!=null) { slot2Clip.delete(); slot2Clip = null; }
		if(slot3Clip!=null) { slot3Clip.delete(); slot3Clip = null; }
		if(slot4Clip!=null) { slot4Clip.delete(); slot4Clip = null; }
		if(slot1Clips!=null) { slot1Clips.delete(); slot1Clips = null; }
		if(boardClips!=null) { boardClips.delete(); boardClips = null; }
		if(slot5Clip!=null) { slot5Clip.delete(); slot5Clip = null; }
		if(slot7Clip!=null) { slot7Clip.delete(); slot7Clip = null; }
		if(slot8Clip!=null) { slot8Clip.delete(); slot8Clip = null; }
		super.recycle();
	}


	public static int count = 0;
	public DumpList introClips = null;
	public DumpList outroClips = null;
	public Handle slot0Clip = null;
	public Handle slot2Clip = null;
	public Handle slot3Clip = null;
	public Handle slot4Clip = null;
	public Handle slot5Clip = null;
	public DumpList slot1Clips = null;
	public DumpList boardClips = null;
	public Handle slot7Clip = null;
	public Handle slot8Clip = null;

	private static String poolClassName;

	// decodes the pooled class name, then creates the pool
	static {
		char[] chars = "\u0015Fz,9\u001BYf1g'Uol,:Yng".toCharArray();
		// Each char is XORed with one of five keys chosen by its index mod 5, so index 7 uses the
		// case 2 key.
		for (int i = 0, n = chars.length; i < n; i++)
		{
			switch (i%5)
			{
				case ((0)): 
					chars[i] ^= (112+4);
					break;
				case ((1)): 
					chars[i] ^= (93-39);
					break;
				case ((2)): 
					chars[i] ^= (93-83);
					break;
				case ((3)): 
					chars[i] ^= (97-95);
					break;
				default: 
					chars[i] ^= (118-45);
					break;
			}
		}
		poolClassName = new String(chars).intern();
		// A class already stored in poolClass is reused. If the class cannot be found, loadClass
		// turns ClassNotFoundException into NoClassDefFoundError.
		pool = new ObjectPool( poolClass != null ? poolClass : (poolClass = loadClass(poolClassName) ) );
	}

	static Class loadClass(String poolClassName) {
		try {
		return Class.forName(poolClassName);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
