package neat.geom;

import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * A pooled, changeable fixed-point number: a long holding the value times
 * 2^16 (its raw form). The arithmetic methods change this number and return
 * it, so that they can be chained. As a {@link Point} it has one coordinate,
 * its raw value.
 */
public class Fixed implements Point, Poolable {

	/** number of fraction bits */
	public static final int SHIFT = 16;

	/** raw form of 1 */
	public static final long ONE = 1L << SHIFT;

	private static ObjectPool pool = new ObjectPool(Fixed.class);

	private long raw = 0;

	public static Fixed obtain() {
		return (Fixed) pool.obtain();
	}

	/** @return a new Fixed holding the whole number value */
	public static Fixed fromInt(long value) {
		return obtain().set(value);
	}

	/**
	 * @return the raw form of (whole + 0.fraction) * 10^exponent, where the
	 *         digits of fraction are the decimals: compose(1, 25, -2) is 0.0125
	 */
	public static long compose(int whole, int fraction, int exponent) {
		double value = whole;
		if (fraction != 0) {
			value += Math.copySign(fraction / Math.pow(10, Integer.toString(Math.abs(fraction)).length()), whole < 0 ? -1 : 1);
		}
		return Math.round(value * Math.pow(10, exponent) * ONE);
	}

	// Point

	public long getX() {
		return raw;
	}

	public long getY() {
		return raw;
	}

	public long getCoord(int index) {
		return raw;
	}

	public void assign(Fixed target) {
		target.raw = raw;
	}

	// setting

	/** Sets the whole number value. */
	public Fixed set(long value) {
		raw = value << SHIFT;
		return this;
	}

	public Fixed set(Point value) {
		value.assign(this);
		return this;
	}

	public Fixed setRaw(long value) {
		raw = value;
		return this;
	}

	public Fixed copy(Fixed value) {
		raw = value.raw;
		return this;
	}

	// arithmetic

	private static long product(long a, long b) {
		return (Math.multiplyHigh(a, b) << (64 - SHIFT)) | ((a * b) >>> SHIFT);
	}

	public Fixed add(Point value) {
		raw += value.getX();
		return this;
	}

	public Fixed subtract(Point value) {
		raw -= value.getX();
		return this;
	}

	public Fixed multiply(Point value) {
		raw = product(raw, value.getX());
		return this;
	}

	/** Divides by value; throws ArithmeticException if it is zero. */
	public Fixed divide(Point value) {
		raw = (raw << SHIFT) / value.getX();
		return this;
	}

	/** Multiplies by a whole number. */
	public Fixed scale(long factor) {
		raw *= factor;
		return this;
	}

	public Fixed negate() {
		raw = -raw;
		return this;
	}

	/** Sets this to a * b. */
	public Fixed setProduct(Fixed a, Fixed b) {
		raw = product(a.raw, b.raw);
		return this;
	}

	/** Adds a * b. */
	public Fixed addProduct(Fixed a, Fixed b) {
		raw += product(a.raw, b.raw);
		return this;
	}

	/** @return the value with the given number of fraction bits, rounded to nearest */
	public long round(int bits) {
		if (bits >= SHIFT) {
			return raw << (bits - SHIFT);
		}
		return (raw + (1L << (SHIFT - bits - 1))) >> (SHIFT - bits);
	}

	// tests

	public boolean isZero() {
		return raw == 0;
	}

	public boolean isNearZero() {
		return Math.abs(raw) <= 1;
	}

	/** @return true if the value is within the raw tolerance of zero */
	public boolean isWithin(long tolerance) {
		return Math.abs(raw) <= tolerance;
	}

	public boolean isPositive() {
		return raw > 0;
	}

	public boolean isNegative() {
		return raw < 0;
	}

	public boolean lessThan(Fixed value) {
		return raw < value.raw;
	}

	public boolean lessOrEqual(Fixed value) {
		return raw <= value.raw;
	}

	public boolean greaterThan(Fixed value) {
		return raw > value.raw;
	}

	public boolean greaterOrEqual(Fixed value) {
		return raw >= value.raw;
	}

	public boolean equals(Object other) {
		return other instanceof Fixed && ((Fixed) other).raw == raw;
	}

	public int hashCode() {
		return Long.hashCode(raw);
	}

	public String toString() {
		return Double.toString((double) raw / ONE);
	}

	// Poolable

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		raw = 0;
	}

	public void recycle() {
	}
}
