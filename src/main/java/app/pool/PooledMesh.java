package app.pool;

import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.geom.shape.buffer.GeomBuffer;
import neat.system.ObjectPool;

public class PooledMesh extends PooledGeometry {

	public Handle meshVertexBuffer = null;

	public GeomBuffer meshIndexBuffer = null;

	private static Class poolClass;

	private static String poolClassName;

	private static ObjectPool pool;

	static {
		// decode the pooled class's name, then create the pool for it
		char[] _chars = "\u0007m* Y\u0009r6 y\u0009r6kM+x)f".toCharArray();
		for (int _p = 0, _l = _p + _chars.length; _p < _l; ++_p) {
			_chars[_p] = (char) (_chars[_p] ^ (_p % 5 == 0 ? 0x66 : 
					(_p % 5 == 1 ? 0x1d : (_p % 5 == 2 ? 0x5a : (_p % 5 == 3 ? 0xe : 0x29)))));
		}
		poolClassName = new String(_chars).intern();
		pool = new ObjectPool(poolClass != null ? poolClass : (poolClass = PooledMesh.loadMeshClass(poolClassName)));
	}
	
	@Override
	public void release() {
		pool.free(this);
	}

	public static Shadow newShadow() {
		return (Shadow)pool.obtain();
	}

	public static PooledMesh obtainMesh() {
		return (PooledMesh)pool.obtain();
	}
	
	public void reuse() {
		super.reuse();
	}
				
public void recycle() {
	if (meshVertexBuffer != null) {
		meshVertexBuffer.delete();
		meshVertexBuffer = null;
	}
	if (meshIndexBuffer != null) {
		meshIndexBuffer.delete();
		meshIndexBuffer = null;
	}
	
	super.recycle();
}

	
	static Class loadMeshClass(String className) {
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
