package neat.geom.handle;

import neat.crypt.dump.Shadow;
import neat.geom.linear.Vector3;
import neat.system.ObjectPool;

/**
 * A point of a data record (a position, an offset): toVector() hands out its
 * coordinates as a new vector.
 */
public class VectorHandle extends Shadow {

	private static ObjectPool pool = new ObjectPool(VectorHandle.class);

	public float x;
	public float y;
	public float z;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	/** @return a new vector of the point, to be deleted by the caller */
	public Vector3 toVector() {
		Vector3 vector = Vector3.create();
		vector.x.setFloat(x);
		vector.y.setFloat(y);
		vector.z.setFloat(z);
		return vector;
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
