package neat.geom.vector;

import neat.geom.Fixed;
import neat.geom.linear.Vector3;
import neat.system.ObjectPool;

/**
 * A point with a weight (a tile's place and how far it is from what it is
 * measured against: the nearest is the lightest).
 */
public class Vec extends Vector3 {

	private static ObjectPool pool = new ObjectPool(Vec.class);

	public Fixed weight = null;

	public static Vec create() {
		return (Vec) pool.obtain();
	}

	protected Vector3 newInstance() {
		return create();
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		super.reuse();
		weight = Fixed.create();
	}

	public void recycle() {
		weight.delete();
		weight = null;
		super.recycle();
	}
}
