package app.pool;

import app.editor.Actor;
import app.editor.MarkerFactory;
import app.editor.Scene2;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

public class PooledLayer extends PooledSceneNode {

	public Handle layerVertexBuffer = null;

	public Handle layerIndexBuffer = null;

	private static Class poolClass;

	private static String poolClassName;

	private static ObjectPool pool;

	static {
		// decode the pooled class's name, then create the pool for it
		char[] _chars = "\u001F\u00088F7\u0011\u0017$F\u0017\u0011\u0017$\r#2\u00191\r5".toCharArray();
		for (int _p = 0, _l = _p + _chars.length; _p < _l; ++_p) {
			_chars[_p] = (char) (_chars[_p] ^ (_p % 5 == 0 ? 0x7e : 
					(_p % 5 == 1 ? 0x78 : (_p % 5 == 2 ? 0x48 : (_p % 5 == 3 ? 0x68 : 0x47)))));
		}
		poolClassName = new String(_chars).intern();
		pool = new ObjectPool(poolClass != null ? poolClass : (poolClass = PooledLayer.loadClass(poolClassName)));
	}

	public Actor createActor(Scene2 scene) {
		return MarkerFactory.create(scene);				
	}
	
	public void release() {
		pool.free(this);
	}

	public static Shadow newShadow() {
		return (Shadow)pool.obtain();
	}

	public static PooledLayer obtain() {
		return (PooledLayer)pool.obtain();
	}
	
	public void reuse() {
		super.reuse();
	}
				
public void recycle() {
	if (layerVertexBuffer != null) {
		layerVertexBuffer.delete();
		layerVertexBuffer = null;
	}
	if (layerIndexBuffer != null) {
		layerIndexBuffer.delete();
		layerIndexBuffer = null;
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
