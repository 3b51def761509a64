package neat.geom.handle;

import neat.crypt.dump.Shadow;
import neat.geom.Fixed;
import neat.system.ObjectPool;

/**
 * A number of a data record (a length, an angle, a time, a factor):
 * toFixed() hands out its value as a new fixed-point number.
 */
public class GeomHandle extends Shadow {

	private static ObjectPool pool = new ObjectPool(GeomHandle.class);

	public float value;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	/** @return a new number of the value, to be deleted by the caller */
	public Fixed toFixed() {
		return Fixed.fromFloat(value);
	}

	public Fixed copy() {
		return toFixed();
	}

	public Fixed duplicate() {
		return toFixed();
	}

	public Fixed create() {
		return toFixed();
	}

	public void release() {
		pool.release(this);
	}

	public void reuse() {
		super.reuse();
		value = 0;
	}
}
