package neat.geom.transform;

import neat.geom.Point;
import neat.geom.linear.Matrix;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * A pooled builder of a transform from chained steps; build() hands out the
 * result as a new Matrix.
 */
public class TransformBuilder implements Poolable {

	private static ObjectPool pool = new ObjectPool(TransformBuilder.class);

	/** the builder itself, for chaining steps: builder.chain.translate(p).apply() */
	public TransformBuilder chain = null;

	private Transform result = null;

	public static TransformBuilder obtain() {
		return (TransformBuilder) pool.obtain();
	}

	/** Translates by the point's coordinates (x, y and coordinate 2). */
	public TransformBuilder translate(Point offset) {
		result.x.setRaw(result.x.getX() + offset.getX());
		result.y.setRaw(result.y.getX() + offset.getY());
		result.z.setRaw(result.z.getX() + offset.getCoord(2));
		return this;
	}

	/** Turns about z by angle degrees. */
	public TransformBuilder rotate(Point angle) {
		Transform turn = Transform.obtain();
		turn.orientation.rotate(angle);
		result.concat(turn);
		turn.delete();
		return this;
	}

	/** Ends a chain of steps; the steps apply as they are given. */
	public TransformBuilder apply() {
		return this;
	}

	/** @return a new Matrix holding the built transform */
	public Matrix build() {
		Matrix matrix = Matrix.obtain();
		matrix.set(result);
		return matrix;
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		result = Transform.obtain();
		chain = this;
	}

	public void recycle() {
		result.delete();
		result = null;
		chain = null;
	}
}
