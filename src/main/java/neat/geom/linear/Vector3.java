package neat.geom.linear;

import neat.geom.Fixed;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * A pooled 3-vector of fixed-point coordinates.
 */
public class Vector3 implements Poolable {

	private static ObjectPool pool = new ObjectPool(Vector3.class);

	public Fixed x = null;
	public Fixed y = null;
	public Fixed z = null;

	public static Vector3 obtain() {
		return (Vector3) pool.obtain();
	}

	public Fixed getX() {
		return x;
	}

	public Fixed getY() {
		return y;
	}

	public Fixed getZ() {
		return z;
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		x = Fixed.obtain();
		y = Fixed.obtain();
		z = Fixed.obtain();
	}

	public void recycle() {
		x.delete();
		y.delete();
		z.delete();
		x = y = z = null;
	}
}
