package neat.geom.space;

import neat.geom.Fixed;
import neat.geom.linear.Vector3;
import neat.system.ObjectPool;

/**
 * A pooled frame on a path: a vector whose parts are read as origin (x),
 * offset (y) and rotation (z).
 */
public class Frame extends Vector3 {

	private static ObjectPool pool = new ObjectPool(Frame.class);

	public Fixed origin = null;
	public Fixed offset = null;
	public Fixed rotation = null;

	public static Frame obtain() {
		return (Frame) pool.obtain();
	}

	protected Vector3 newInstance() {
		return obtain();
	}

	/** Adds value: frames compose by adding their parts. */
	public Frame multiply(Vector3 value) {
		super.add(value);
		return this;
	}

	/** Makes this frame relative to other: subtracts its parts. */
	public Frame merge(Frame other) {
		super.subtract(other);
		return this;
	}

	public boolean isEmpty() {
		return isZero();
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		super.reuse();
		origin = x;
		offset = y;
		rotation = z;
	}

	public void recycle() {
		origin = offset = rotation = null;
		super.recycle();
	}
}
