package neat.geom.linear;

import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * A pooled orientation: the three axis vectors of a rotated frame, the
 * unit axes when obtained.
 */
public class Orientation implements Poolable {

	private static ObjectPool pool = new ObjectPool(Orientation.class);

	public Vector3 xAxis = null;
	public Vector3 yAxis = null;
	public Vector3 zAxis = null;

	public static Orientation obtain() {
		return (Orientation) pool.obtain();
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		xAxis = Vector3.obtain();
		yAxis = Vector3.obtain();
		zAxis = Vector3.obtain();
		xAxis.x.set(1L);
		yAxis.y.set(1L);
		zAxis.z.set(1L);
	}

	public void recycle() {
		xAxis.delete();
		yAxis.delete();
		zAxis.delete();
		xAxis = yAxis = zAxis = null;
	}
}
