package neat.geom.pose;

import neat.geom.Fixed;
import neat.geom.Point;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * A pooled projection of a pose onto a moment: the factor (0 to 1) of the
 * pose reached, which Placement.apply(Projector) takes.
 */
public class Projector implements Poolable {

	private static ObjectPool pool = new ObjectPool(Projector.class);

	public Fixed factor = null;

	public static Projector create() {
		return (Projector) pool.obtain();
	}

	public Projector setFrom(Point value) {
		factor.set(value);
		return this;
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		factor = Fixed.obtain();
		factor.set(1L);
	}

	public void recycle() {
		factor.delete();
		factor = null;
	}
}
