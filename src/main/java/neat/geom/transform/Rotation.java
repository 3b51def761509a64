/*
 * Holds a pooled angle for a turn. reuse() obtains the Fixed and recycle() releases it.
 */
package neat.geom.transform;

import neat.geom.Fixed;
import neat.geom.Point;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * A pooled turn in the plane by an angle in radians.
 */
public class Rotation implements Poolable {

	private static ObjectPool pool = new ObjectPool(Rotation.class);

	/**
	 * Package-private so PointPair.rotate can read it, which takes it as radians with no
	 * conversion.
	 */
	Fixed angle = null;

	public static Rotation obtain() {
		return (Rotation) pool.obtain();
	}

	public Rotation set(Point radians) {
		angle.set(radians);
		return this;
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		angle = Fixed.obtain();
	}

	public void recycle() {
		angle.delete();
		angle = null;
	}
}
