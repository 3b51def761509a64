package neat.geom.linear;

import neat.geom.Fixed;
import neat.geom.Point;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * A pooled orientation: the three axis vectors of a rotated (and scaled)
 * frame, the unit axes when obtained. Set from a vector, it turns its z axis
 * along that vector and keeps the vector's length as its scale.
 */
public class Orientation implements Poolable {

	private static ObjectPool pool = new ObjectPool(Orientation.class);

	public Vector3 xAxis = null;
	public Vector3 yAxis = null;
	public Vector3 zAxis = null;

	/** length of the vector last set from, times the pivot factor */
	private Fixed scale = null;

	public static Orientation obtain() {
		return (Orientation) pool.obtain();
	}

	/** Sets the unit axes and a zero scale. */
	public Orientation setIdentity() {
		xAxis.set(1L, 0L, 0L);
		yAxis.set(0L, 1L, 0L);
		zAxis.set(0L, 0L, 1L);
		scale.set(0L);
		return this;
	}

	public Orientation set(Orientation value) {
		xAxis.set(value.xAxis);
		yAxis.set(value.yAxis);
		zAxis.set(value.zAxis);
		scale.copy(value.scale);
		return this;
	}

	/**
	 * Turns the z axis along direction and keeps its length as the scale; a
	 * zero direction gives the unit axes.
	 */
	public Orientation setFrom(Vector3 direction) {
		double dx = Vector3.toDouble(direction.x);
		double dy = Vector3.toDouble(direction.y);
		double dz = Vector3.toDouble(direction.z);
		double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
		if (length == 0) {
			setIdentity();
			return this;
		}
		double[] z = { dx / length, dy / length, dz / length };
		// the world axis least along z gives the x axis
		double[] up = Math.abs(z[2]) < 0.9 ? new double[] { 0, 0, 1 } : new double[] { 0, 1, 0 };
		double[] x = cross(up, z);
		double xl = Math.sqrt(x[0] * x[0] + x[1] * x[1] + x[2] * x[2]);
		x[0] /= xl;
		x[1] /= xl;
		x[2] /= xl;
		double[] y = cross(z, x);
		setMatrix(new double[] { x[0], y[0], z[0], x[1], y[1], z[1], x[2], y[2], z[2] });
		scale.setRaw(Math.round(length * Fixed.ONE));
		return this;
	}

	public Orientation load(Vector3 direction) {
		return setFrom(direction);
	}

	/** Multiplies the scale by factor. */
	public Orientation setPivot(Point factor) {
		scale.multiply(factor);
		return this;
	}

	/** @return a new Fixed holding the scale: the length of the vector set from */
	public Fixed getScale() {
		return Fixed.obtain().copy(scale);
	}

	public Fixed measure() {
		return getScale();
	}

	public Fixed result() {
		return getScale();
	}

	/** @return the z axis times the scale, written into target */
	public Vector3 getDirection(Vector3 target) {
		target.set(zAxis);
		return target.scale(scale);
	}

	/** Turns and scales value by these axes: xAxis * x + yAxis * y + zAxis * z. */
	public Vector3 apply(Vector3 value) {
		double[] m = getMatrix();
		double vx = Vector3.toDouble(value.x);
		double vy = Vector3.toDouble(value.y);
		double vz = Vector3.toDouble(value.z);
		setRaw(value.x, m[0] * vx + m[1] * vy + m[2] * vz);
		setRaw(value.y, m[3] * vx + m[4] * vy + m[5] * vz);
		setRaw(value.z, m[6] * vx + m[7] * vy + m[8] * vz);
		return value;
	}

	/** Sets this to this * value: value's turn first, then this one. */
	public Orientation multiply(Orientation value) {
		setMatrix(product(getMatrix(), value.getMatrix()));
		return this;
	}

	/** Sets this to value * this: this turn first, then value. */
	public Orientation concat(Orientation value) {
		setMatrix(product(value.getMatrix(), getMatrix()));
		return this;
	}

	/** Inverts the axes; axes that span no volume are left as they are. */
	public Orientation invert() {
		double[] m = getMatrix();
		double det = m[0] * (m[4] * m[8] - m[5] * m[7]) - m[1] * (m[3] * m[8] - m[5] * m[6]) + m[2] * (m[3] * m[7] - m[4] * m[6]);
		if (det == 0) {
			return this;
		}
		double[] r = {
			(m[4] * m[8] - m[5] * m[7]) / det, (m[2] * m[7] - m[1] * m[8]) / det, (m[1] * m[5] - m[2] * m[4]) / det,
			(m[5] * m[6] - m[3] * m[8]) / det, (m[0] * m[8] - m[2] * m[6]) / det, (m[2] * m[3] - m[0] * m[5]) / det,
			(m[3] * m[7] - m[4] * m[6]) / det, (m[1] * m[6] - m[0] * m[7]) / det, (m[0] * m[4] - m[1] * m[3]) / det };
		setMatrix(r);
		return this;
	}

	/** Scales each axis by the same coordinate of factors. */
	public Orientation scale(Vector3 factors) {
		xAxis.scale(factors.x);
		yAxis.scale(factors.y);
		zAxis.scale(factors.z);
		return this;
	}

	/**
	 * Sets the axes turned by the angles in degrees: about x by angles.x, then
	 * about y by angles.y, then about z by angles.z.
	 */
	public Orientation setRotation(Vector3 angles) {
		double a = Math.toRadians(Vector3.toDouble(angles.x));
		double b = Math.toRadians(Vector3.toDouble(angles.y));
		double c = Math.toRadians(Vector3.toDouble(angles.z));
		double ca = Math.cos(a), sa = Math.sin(a);
		double cb = Math.cos(b), sb = Math.sin(b);
		double cc = Math.cos(c), sc = Math.sin(c);
		// Rz * Ry * Rx
		setMatrix(new double[] {
			cc * cb, cc * sb * sa - sc * ca, cc * sb * ca + sc * sa,
			sc * cb, sc * sb * sa + cc * ca, sc * sb * ca - cc * sa,
			-sb, cb * sa, cb * ca });
		return this;
	}

	/** Turns the axes about z by angle degrees. */
	public Orientation rotate(Point angle) {
		double c = Math.toRadians((double) angle.getX() / Fixed.ONE);
		double cos = Math.cos(c), sin = Math.sin(c);
		double[] b = getMatrix();
		setMatrix(new double[] {
			cos * b[0] - sin * b[3], cos * b[1] - sin * b[4], cos * b[2] - sin * b[5],
			sin * b[0] + cos * b[3], sin * b[1] + cos * b[4], sin * b[2] + cos * b[5],
			b[6], b[7], b[8] });
		return this;
	}

	/** @return the axes as a row-major 3x3 matrix whose columns are the axes */
	private double[] getMatrix() {
		return new double[] {
			Vector3.toDouble(xAxis.x), Vector3.toDouble(yAxis.x), Vector3.toDouble(zAxis.x),
			Vector3.toDouble(xAxis.y), Vector3.toDouble(yAxis.y), Vector3.toDouble(zAxis.y),
			Vector3.toDouble(xAxis.z), Vector3.toDouble(yAxis.z), Vector3.toDouble(zAxis.z) };
	}

	private void setMatrix(double[] m) {
		setRaw(xAxis.x, m[0]);
		setRaw(yAxis.x, m[1]);
		setRaw(zAxis.x, m[2]);
		setRaw(xAxis.y, m[3]);
		setRaw(yAxis.y, m[4]);
		setRaw(zAxis.y, m[5]);
		setRaw(xAxis.z, m[6]);
		setRaw(yAxis.z, m[7]);
		setRaw(zAxis.z, m[8]);
	}

	private static void setRaw(Fixed target, double value) {
		target.setRaw(Math.round(value * Fixed.ONE));
	}

	private static double[] product(double[] a, double[] b) {
		double[] c = new double[9];
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				c[row * 3 + col] = a[row * 3] * b[col] + a[row * 3 + 1] * b[3 + col] + a[row * 3 + 2] * b[6 + col];
			}
		}
		return c;
	}

	private static double[] cross(double[] a, double[] b) {
		return new double[] { a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0] };
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		xAxis = Vector3.obtain();
		yAxis = Vector3.obtain();
		zAxis = Vector3.obtain();
		scale = Fixed.obtain();
		setIdentity();
	}

	public void recycle() {
		xAxis.delete();
		yAxis.delete();
		zAxis.delete();
		scale.delete();
		xAxis = yAxis = zAxis = null;
		scale = null;
	}
}
