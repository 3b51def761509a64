package neat.geom.vector;

import neat.geom.Fixed;
import neat.geom.Point;
import neat.geom.linear.Vector3;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * A pooled 2-vector of fixed-point coordinates. The changing methods change
 * this vector and return it.
 */
public class Vector2 implements Poolable {

	private static ObjectPool pool = new ObjectPool(Vector2.class);

	public Fixed x = null;
	public Fixed y = null;

	public static Vector2 obtain() {
		return (Vector2) pool.obtain();
	}

	public static Vector2 create() {
		return obtain();
	}

	public Fixed getX() {
		return x;
	}

	public Fixed getY() {
		return y;
	}

	// setting

	/** Sets whole-number coordinates. */
	public Vector2 set(long x, long y) {
		this.x.set(x);
		this.y.set(y);
		return this;
	}

	public Vector2 set(Point x, Point y) {
		this.x.set(x);
		this.y.set(y);
		return this;
	}

	public Vector2 setSize(long width, long height) {
		return set(width, height);
	}

	public Vector2 setFrom(Point x, Point y) {
		return set(x, y);
	}

	public Vector2 set(Vector2 value) {
		x.copy(value.x);
		y.copy(value.y);
		return this;
	}

	public Vector2 copyFrom(Vector2 value) {
		return set(value);
	}

	public Vector2 copy(Vector2 value) {
		return set(value);
	}

	/** Takes the x and y of a 3-vector. */
	public Vector2 assign(Vector3 value) {
		x.copy(value.x);
		y.copy(value.y);
		return this;
	}

	/** @return a new vector with the same coordinates */
	public Vector2 copy() {
		return obtain().set(this);
	}

	// arithmetic

	public Vector2 add(Vector2 value) {
		x.add(value.x);
		y.add(value.y);
		return this;
	}

	public Vector2 translate(Vector2 value) {
		return add(value);
	}

	public Vector2 subtract(Vector2 value) {
		x.subtract(value.x);
		y.subtract(value.y);
		return this;
	}

	/** Subtracts the x and y of a 3-vector. */
	public Vector2 subtract(Vector3 value) {
		x.subtract(value.x);
		y.subtract(value.y);
		return this;
	}

	/** Adds this offset to target. */
	public Vector2 applyTo(Vector2 target) {
		target.add(this);
		return target;
	}

	/** Takes this offset back off target. */
	public Vector2 revertFrom(Vector2 target) {
		target.subtract(this);
		return target;
	}

	/** Multiplies both coordinates by a factor given in raw fixed-point form. */
	public Vector2 scale(long rawFactor) {
		Fixed factor = Fixed.obtain().setRaw(rawFactor);
		x.multiply(factor);
		y.multiply(factor);
		factor.delete();
		return this;
	}

	/** Scales this vector to length 1; a zero vector stays zero. */
	public Vector2 normalize() {
		double length = Math.hypot(x.getX(), y.getX());
		if (length != 0) {
			x.setRaw(Math.round(x.getX() * (double) Fixed.ONE / length));
			y.setRaw(Math.round(y.getX() * (double) Fixed.ONE / length));
		}
		return this;
	}

	/** @return a new Fixed holding the distance to value */
	public Fixed distanceTo(Vector2 value) {
		return Fixed.obtain().setRaw(Math.round(Math.hypot(value.x.getX() - x.getX(), value.y.getX() - y.getX())));
	}

	public boolean isZero() {
		return x.isZero() && y.isZero();
	}

	public boolean equals(Object other) {
		if (!(other instanceof Vector2)) {
			return false;
		}
		Vector2 v = (Vector2) other;
		return x.equals(v.x) && y.equals(v.y);
	}

	public int hashCode() {
		return x.hashCode() * 31 + y.hashCode();
	}

	public String toString() {
		return "(" + x + ", " + y + ")";
	}

	// Poolable

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		x = Fixed.obtain();
		y = Fixed.obtain();
	}

	public void recycle() {
		x.delete();
		y.delete();
		x = y = null;
	}
}
