/*
 * Pooled scene node with one extra vertex buffer, kept in a static ObjectPool built at class
 * initialization from a class resolved by name. obtain and newShadow take instances from the pool
 * and release returns them. createActor makes a Confirm for a scene, and recycle deletes the extra
 * buffer before the parent's buffers.
 */
package app.pool;

import app.editor.Actor;
import app.editor.Confirm;
import app.editor.Scene2;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

public class PooledMarker extends PooledSceneNode {

	public Handle markerVertexBuffer = null;

	private static Class poolClass;

	private static String poolClassName;

	private static ObjectPool pool;

	static {
		// decode the pooled class's name, then create the pool for it
		char[] _chars = "jGlg5dXpg\u0015dXp,!FVn\" y".toCharArray();
		for (int _p = 0, _l = _p + _chars.length; _p < _l; ++_p) {
			_chars[_p] = (char) (_chars[_p] ^ (_p % 5 == 0 ? 0xb : 
					(_p % 5 == 1 ? 0x37 : (_p % 5 == 2 ? 0x1c : (_p % 5 == 3 ? 0x49 : 0x45)))));
		}
		poolClassName = new String(_chars).intern();
		// poolClass is still null on this first run, so loadClass always resolves the class here.
		pool = new ObjectPool(poolClass != null ? poolClass : (poolClass = PooledMarker.loadClass(poolClassName)));
	}

	@Override
	public Actor createActor(Scene2 scene) {
		return Confirm.create(scene);				
	}
	
	public void release() {
		pool.free(this);
	}

	public static Shadow newShadow() {
		return (Shadow)pool.obtain();
	}

	public static PooledMarker obtain() {
		return (PooledMarker)pool.obtain();
	}
	
	public void reuse() {
		super.reuse();
	}
				
/**
 * The null check and reset mean repeated calls delete markerVertexBuffer at most once.
 */
public void recycle() {
	if (markerVertexBuffer != null) {
		markerVertexBuffer.delete();
		markerVertexBuffer = null;
	}
	
	super.recycle();
}

	
	static Class loadClass(String className) {
		Class loadedClass = null;
		try {
			loadedClass = Class.forName(className);
		}
		catch (ClassNotFoundException cnfx) {
			throw new NoClassDefFoundError(cnfx.getMessage());
		}
		return loadedClass;
	}
}
