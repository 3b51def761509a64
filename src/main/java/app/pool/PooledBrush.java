package app.pool;

import app.editor.Actor;
import app.editor.Dialog2;
import app.editor.Scene2;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

public class PooledBrush extends PooledSceneNode {

	public Handle brushVertexBuffer = null;

	private static Class poolClass;

	private static String poolClassName;
	
	private static ObjectPool pool;

	static {
		// decode the pooled class's name, then create the pool for it
		char[] _chars = "\u001CJ\u001B\u0017P\u0012U\u0007\u0017p\u0012U\u0007\\D?H\u001EJH".toCharArray();
		for (int _p = 0, _l = _p + _chars.length; _p < _l; ++_p) {
			_chars[_p] = (char) (_chars[_p] ^ (_p % 5 == 0 ? 0x7d : 
					(_p % 5 == 1 ? 0x3a : (_p % 5 == 2 ? 0x6b : (_p % 5 == 3 ? 0x39 : 0x20)))));
		}
		poolClassName = new String(_chars).intern();
		pool = new ObjectPool(poolClass != null ? poolClass : (poolClass = PooledBrush.loadClass(poolClassName)));
	}
	
	public Actor createActor(Scene2 scene) {
		return Dialog2.create(scene);				
	}
	
	public void release() {
		pool.free(this);
	}

	public static Shadow newShadow() {
		return (Shadow)pool.obtain();
	}

	public static PooledBrush obtain() {
		return (PooledBrush)pool.obtain();
	}
	
	public void reuse() {
		super.reuse();
	}
	
public void recycle() {
	if (brushVertexBuffer != null) {
		brushVertexBuffer.delete();
		brushVertexBuffer = null;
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
