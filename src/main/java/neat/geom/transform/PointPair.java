/*
 * Holds two pooled plane points that rotate(Rotation) turns about the origin by the same angle,
 * changing their raw coordinates in place.
 */
package neat.geom.transform;

import neat.geom.vector.Vector2;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * A pooled pair of points in the plane, turned together about the origin.
 */
public class PointPair implements Poolable {

	private static ObjectPool pool = new ObjectPool(PointPair.class);

	public Vector2 first = null;
	public Vector2 second = null;

	public static PointPair obtain() {
		return (PointPair) pool.obtain();
	}

	public PointPair set(Vector2 first, Vector2 second) {
		this.first.set(first);
		this.second.set(second);
		return this;
	}

	/** Turns both points about the origin by the rotation. */
	public PointPair rotate(Rotation rotation) {
		// The angle's raw value over Fixed.ONE gives radians as a double, and both points are
		// turned by the same cosine and sine.
		double a = (double) rotation.angle.getX() / neat.geom.Fixed.ONE;
		turn(first, Math.cos(a), Math.sin(a));
		turn(second, Math.cos(a), Math.sin(a));
		return this;
	}

	private static void turn(Vector2 point, double cos, double sin) {
		// Both raw coordinates are read before either is written, so the new y comes from the old
		// x. A quarter turn takes raw (10, 0) to (0, 10) after rounding.
		long px = point.x.getX();
		long py = point.y.getX();
		point.x.setRaw(Math.round(cos * px - sin * py));
		point.y.setRaw(Math.round(sin * px + cos * py));
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		first = Vector2.obtain();
		second = Vector2.obtain();
	}

	public void recycle() {
		first.delete();
		second.delete();
		first = second = null;
	}
}
