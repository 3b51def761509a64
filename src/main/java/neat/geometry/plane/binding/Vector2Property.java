package neat.geometry.plane.binding;

import neat.crypt.dump.Shadow;
import neat.geom.vector.Vector2;
import neat.system.ObjectPool;

/**
 * A point or size of a data record, in whole units: evaluate() hands out
 * its value as a new vector.
 */
public class Vector2Property extends Shadow {

	private static ObjectPool pool = new ObjectPool(Vector2Property.class);

	public int x;
	public int y;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	/** @return a new vector of the value, to be deleted by the caller */
	public Vector2 evaluate() {
		return Vector2.obtain().set(x, y);
	}

	public void release() {
		pool.release(this);
	}

	public void reuse() {
		super.reuse();
		x = 0;
		y = 0;
	}
}
