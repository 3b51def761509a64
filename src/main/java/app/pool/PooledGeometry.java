package app.pool;

import neat.crypt.ByteSource;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.geom.shape.buffer.GeomBuffer;
import neat.system.ObjectPool;

public class PooledGeometry extends ScaledSprite {

	public Handle vertexBuffer = null;

	public ByteSource indexBuffer = null;

	public Handle colorBuffer = null;

	public GeomBuffer uvBuffer = null;

	public ByteSource normalBuffer = null;

	public int count;

	private static Class poolClass;

	private static String poolClassName;

	private static ObjectPool pool;

	static {
		// decode the pooled class's name, then create the pool for it
		char[] _chars = "\\K\u0004\u000FURT\u0018\u000FuRT\u0018DAz^\u001BL@II\r".toCharArray();
		for (int _p = 0, _l = _p + _chars.length; _p < _l; ++_p) {
			_chars[_p] = (char) (_chars[_p] ^ (_p % 5 == 0 ? 0x3d : 
					(_p % 5 == 1 ? 0x3b : (_p % 5 == 2 ? 0x74 : (_p % 5 == 3 ? 0x21 : 0x25)))));
		}
		poolClassName = new String(_chars).intern();
		pool = new ObjectPool(poolClass != null ? poolClass : (poolClass = PooledGeometry.loadClass(poolClassName)));
	}
	
	@Override
	public void release() {
		pool.free(this);
	}

	public static Shadow newShadow() {
		return (Shadow)pool.obtain();
	}

	public static PooledGeometry obtain() {
		return (PooledGeometry)pool.obtain();
	}
	
public void reuse() {
	super.reuse();
	count = 0;
}
				
public void recycle() {
	if (vertexBuffer != null) {
		vertexBuffer.delete();
		vertexBuffer = null;
	}
	if (indexBuffer != null) {
		indexBuffer.delete();
		indexBuffer = null;
	}
	if (colorBuffer != null) {
		colorBuffer.delete();
		colorBuffer = null;
	}
	if (uvBuffer != null) {
		uvBuffer.delete();
		uvBuffer = null;
	}
	if (normalBuffer != null) {
		normalBuffer.delete();
		normalBuffer = null;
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
