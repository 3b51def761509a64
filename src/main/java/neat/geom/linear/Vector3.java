package neat.geom.linear;

import neat.geom.Fixed;
import neat.geom.Point;
import neat.geom.transform.Transform;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * A pooled 3-vector of fixed-point coordinates. The changing methods change
 * this vector and return it. Where a vector stands for a placement, z holds
 * its angle.
 */
public class Vector3 implements Poolable {

	private static ObjectPool pool = new ObjectPool(Vector3.class);

	public Fixed x = null;
	public Fixed y = null;
	public Fixed z = null;

	public static Vector3 obtain() {
		return (Vector3) pool.obtain();
	}

	public static Vector3 create() {
		return obtain();
	}

	/** @return a new vector of the same class as this one */
	protected Vector3 newInstance() {
		return obtain();
	}

	public Fixed getX() {
		return x;
	}

	public Fixed getY() {
		return y;
	}

	public Fixed getZ() {
		return z;
	}

	/** @return the angle a placement holds in z */
	public Fixed angle() {
		return z;
	}

	// setting

	/** Sets whole-number coordinates. */
	public Vector3 set(long x, long y, long z) {
		this.x.set(x);
		this.y.set(y);
		this.z.set(z);
		return this;
	}

	/** Sets x and y from whole numbers; z stays. */
	public Vector3 set(long x, long y) {
		this.x.set(x);
		this.y.set(y);
		return this;
	}

	public Vector3 setInts(int x, int y, int z) {
		return set(x, y, z);
	}

	public Vector3 set(Point x, Point y, Point z) {
		this.x.set(x);
		this.y.set(y);
		this.z.set(z);
		return this;
	}

	public Vector3 set(Vector3 value) {
		x.copy(value.x);
		y.copy(value.y);
		z.copy(value.z);
		return this;
	}

	public Vector3 copyFrom(Vector3 value) {
		return set(value);
	}

	public Vector3 setFrom(Vector3 value) {
		return set(value);
	}

	public Vector3 assign(Vector3 value) {
		return set(value);
	}

	public Vector3 copy(Vector3 value) {
		return set(value);
	}

	/** @return a new vector of this class with the same coordinates */
	public Vector3 copy() {
		return newInstance().set(this);
	}

	public Vector3 setZero() {
		return set(0L, 0L, 0L);
	}

	public Vector3 clear() {
		return setZero();
	}

	public Vector3 reset() {
		return setZero();
	}

	// arithmetic

	public Vector3 add(Vector3 value) {
		x.add(value.x);
		y.add(value.y);
		z.add(value.z);
		return this;
	}

	/** Adds whole numbers to the coordinates. */
	public Vector3 add(long x, long y, long z) {
		this.x.add(x);
		this.y.add(y);
		this.z.add(z);
		return this;
	}

	public Vector3 subtract(Vector3 value) {
		x.subtract(value.x);
		y.subtract(value.y);
		z.subtract(value.z);
		return this;
	}

	public Vector3 sub(Vector3 value) {
		return subtract(value);
	}

	/** Multiplies every coordinate by factor. */
	public Vector3 scale(Point factor) {
		x.multiply(factor);
		y.multiply(factor);
		z.multiply(factor);
		return this;
	}

	/** Multiplies every coordinate by a whole number. */
	public Vector3 scale(long factor) {
		x.scale(factor);
		y.scale(factor);
		z.scale(factor);
		return this;
	}

	/** Multiplies each coordinate by the same coordinate of value. */
	public Vector3 mulEach(Vector3 value) {
		x.multiply(value.x);
		y.multiply(value.y);
		z.multiply(value.z);
		return this;
	}

	public Vector3 applyVector(Vector3 value) {
		return mulEach(value);
	}

	/** Moves this point by the transform: rotated and scaled by its orientation, then translated. */
	public Vector3 transform(Transform transform) {
		transform.orientation.apply(this);
		return add((Vector3) transform);
	}

	// measures

	/** @return a new Fixed holding the length of this vector */
	public Fixed length() {
		return Fixed.obtain().setRaw(Math.round(Math.sqrt(squared(x) + squared(y) + squared(z)) * Fixed.ONE));
	}

	/** @return a new Fixed holding the distance to value */
	public Fixed distanceTo(Vector3 value) {
		double dx = toDouble(value.x) - toDouble(x);
		double dy = toDouble(value.y) - toDouble(y);
		double dz = toDouble(value.z) - toDouble(z);
		return Fixed.obtain().setRaw(Math.round(Math.sqrt(dx * dx + dy * dy + dz * dz) * Fixed.ONE));
	}

	/** Scales this vector to length 1; a zero vector stays zero. */
	public Vector3 normalize() {
		double length = Math.sqrt(squared(x) + squared(y) + squared(z));
		if (length != 0) {
			x.setRaw(Math.round(x.getX() / length));
			y.setRaw(Math.round(y.getX() / length));
			z.setRaw(Math.round(z.getX() / length));
		}
		return this;
	}

	public boolean isZero() {
		return x.isZero() && y.isZero() && z.isZero();
	}

	/** @return true if any coordinate is greater than the same coordinate of limit */
	public boolean exceeds(Vector3 limit) {
		return x.greaterThan(limit.x) || y.greaterThan(limit.y) || z.greaterThan(limit.z);
	}

	static double toDouble(Fixed value) {
		return (double) value.getX() / Fixed.ONE;
	}

	private static double squared(Fixed value) {
		double v = toDouble(value);
		return v * v;
	}

	public boolean equals(Object other) {
		if (!(other instanceof Vector3)) {
			return false;
		}
		Vector3 v = (Vector3) other;
		return x.equals(v.x) && y.equals(v.y) && z.equals(v.z);
	}

	public int hashCode() {
		return (x.hashCode() * 31 + y.hashCode()) * 31 + z.hashCode();
	}

	public String toString() {
		return "(" + x + ", " + y + ", " + z + ")";
	}

	// Poolable

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		x = Fixed.obtain();
		y = Fixed.obtain();
		z = Fixed.obtain();
	}

	public void recycle() {
		x.delete();
		y.delete();
		z.delete();
		x = y = z = null;
	}
}
