package neat.geometry.space.binding;

import neat.crypt.dump.Shadow;
import neat.geom.linear.Vector3;
import neat.system.ObjectPool;

/**
 * A point or size in space of a data record, in whole units: evaluate()
 * hands out its value as a new vector.
 */
public class Vector3Expression extends Shadow {

	private static ObjectPool pool = new ObjectPool(Vector3Expression.class);

	public int x;
	public int y;
	public int z;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	/** @return a new vector of the value, to be deleted by the caller */
	public Vector3 evaluate() {
		return Vector3.obtain().set(x, y, z);
	}

	public void release() {
		pool.release(this);
	}

	public void reuse() {
		super.reuse();
		x = 0;
		y = 0;
		z = 0;
	}
}
