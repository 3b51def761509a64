package neat.geom;

import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * A pooled, changeable fixed-point number: a long holding the value times
 * 2^16 (its raw form). The arithmetic methods change this number and return
 * it, so that they can be chained. As a {@link Point} it has one coordinate,
 * its raw value.
 * <p>
 * A long or int argument is a whole number unless the method says raw.
 * Angles: sin, cos and wrapAngle work in radians (PI, FULL_TURN);
 * normalize, normalizeAngle and rotate work in degrees, toRadians converts.
 */
public class Fixed implements Point, Poolable {

	/** number of fraction bits */
	public static final int SHIFT = 16;

	/** raw form of 1 */
	public static final long ONE = 1L << SHIFT;

	private static final long FRACTION = ONE - 1;

	/** raw form of 360 */
	private static final long DEGREES = 360L << SHIFT;

	/** raw form of 2 PI */
	private static final long TURN = Math.round(2 * Math.PI * ONE);

	private static ObjectPool pool = new ObjectPool(Fixed.class);

	public static final Fixed ZERO = ofRaw(0);

	public static final Fixed UNIT = ofRaw(ONE);

	/** the default factor, 1 */
	public static final Fixed DEFAULT = ofRaw(ONE);

	/** the neutral factor, 1 */
	public static final Fixed FACTOR = ofRaw(ONE);

	public static final Fixed HALF = ofRaw(ONE / 2);

	public static final Fixed MINUS_HALF = ofRaw(-ONE / 2);

	public static final Fixed PI = ofRaw(Math.round(Math.PI * ONE));

	/** a full turn in radians, 2 PI */
	public static final Fixed FULL_TURN = ofRaw(TURN);

	private long raw = 0;

	// factories

	public static Fixed obtain() {
		return (Fixed) pool.obtain();
	}

	public static Fixed create() {
		return obtain();
	}

	public static Fixed zero() {
		return obtain();
	}

	public static Fixed ofZero() {
		return zero();
	}

	/** @return a new Fixed holding the whole number value */
	public static Fixed fromInt(long value) {
		return obtain().set(value);
	}

	public static Fixed of(int value) {
		return fromInt(value);
	}

	public static Fixed ofInt(int value) {
		return fromInt(value);
	}

	public static Fixed valueOf(int value) {
		return fromInt(value);
	}

	public static Fixed create(int value) {
		return fromInt(value);
	}

	public static Fixed allocate(int value) {
		return fromInt(value);
	}

	/** @return a new Fixed holding the raw value */
	public static Fixed ofRaw(long value) {
		return obtain().setRaw(value);
	}

	public static Fixed wrap(long value) {
		return ofRaw(value);
	}

	/** @return a new Fixed holding the same value */
	public static Fixed copyOf(Point value) {
		return obtain().set(value);
	}

	public static Fixed of(Point value) {
		return copyOf(value);
	}

	public static Fixed wrap(Point value) {
		return copyOf(value);
	}

	public static Fixed filled(Point value) {
		return copyOf(value);
	}

	public static Fixed from(Point value) {
		return copyOf(value);
	}

	/** @return a new Fixed holding the value nearest to f */
	public static Fixed fromFloat(float f) {
		return obtain().assign(f);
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

	/** @return the raw form of whole.fraction: toRaw(1, 412) is 1.412 */
	public static long toRaw(int whole, int fraction) {
		return compose(whole, fraction, 0);
	}

	public static long fromParts(int whole, int fraction) {
		return compose(whole, fraction, 0);
	}

	/** @return a new Fixed holding (whole + 0.fraction) * 10^exponent: raw(3, 0, -4) is 0.0003 */
	public static Fixed raw(int whole, int fraction, int exponent) {
		return ofRaw(compose(whole, fraction, exponent));
	}

	public static Fixed encode(int whole, int fraction, int exponent) {
		return raw(whole, fraction, exponent);
	}

	public static Fixed pack(int whole, int fraction, int exponent) {
		return raw(whole, fraction, exponent);
	}

	public static Fixed scientific(int whole, int fraction, int exponent) {
		return raw(whole, fraction, exponent);
	}

	/** @return a new Fixed holding whole.fraction: of(0, 5) is 0.5 */
	public static Fixed of(int whole, int fraction) {
		return raw(whole, fraction, 0);
	}

	public static Fixed valueOf(int whole, int fraction) {
		return of(whole, fraction);
	}

	public static Fixed create(int whole, int fraction) {
		return of(whole, fraction);
	}

	public static Fixed decimal(int whole, int fraction) {
		return of(whole, fraction);
	}

	public static Fixed raw(int whole, int fraction) {
		return of(whole, fraction);
	}

	public static Fixed rawOf(int whole, int fraction) {
		return of(whole, fraction);
	}

	/** @return a new Fixed holding the same value */
	public Fixed copy() {
		return copyOf(this);
	}

	public Fixed toFixed() {
		return copy();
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

	/** @return the whole part: where a value is a depth, the drawing order */
	public long getZ() {
		return toLong();
	}

	/** Takes the value of target (as the other assign methods do). */
	public Fixed assign(Fixed target) {
		raw = target.raw;
		return this;
	}

	// setting

	/** Sets the whole number value. */
	public Fixed set(long value) {
		raw = value << SHIFT;
		return this;
	}

	public Fixed setLong(long value) {
		return set(value);
	}

	public Fixed assignLong(long value) {
		return set(value);
	}

	public Fixed fill(long value) {
		return set(value);
	}

	public Fixed setTo(long value) {
		return set(value);
	}

	public Fixed set(Point value) {
		raw = value.getX();
		return this;
	}

	public Fixed assign(Point value) {
		return set(value);
	}

	public Fixed copyFrom(Point value) {
		return set(value);
	}

	public Fixed setFrom(Point value) {
		return set(value);
	}

	public Fixed copy(Point value) {
		return set(value);
	}

	public Fixed setRaw(long value) {
		raw = value;
		return this;
	}

	public Fixed reset() {
		raw = 0;
		return this;
	}

	/** Sets the value nearest to f. */
	public Fixed assign(float f) {
		raw = Math.round((double) f * ONE);
		return this;
	}

	public Fixed setFloat(float f) {
		return assign(f);
	}

	/** Sets the whole part and keeps the fraction. */
	public Fixed setWholePart(long value) {
		raw = (value << SHIFT) | (raw & FRACTION);
		return this;
	}

	/** Sets this to b - a. */
	public Fixed setDifference(Point a, Point b) {
		raw = b.getX() - a.getX();
		return this;
	}

	public Fixed difference(Point a, Point b) {
		return setDifference(a, b);
	}

	public Fixed setDelta(Point a, Point b) {
		return setDifference(a, b);
	}

	// arithmetic

	private static long product(long a, long b) {
		return (Math.multiplyHigh(a, b) << (64 - SHIFT)) | ((a * b) >>> SHIFT);
	}

	public Fixed add(Point value) {
		raw += value.getX();
		return this;
	}

	public Fixed plus(Point value) {
		return add(value);
	}

	public Fixed accumulate(Point value) {
		return add(value);
	}

	public Fixed offsetBy(Point value) {
		return add(value);
	}

	public Fixed addTo(Point value) {
		return add(value);
	}

	public Fixed combine(Point value) {
		return add(value);
	}

	/** Adds a whole number. */
	public Fixed add(long value) {
		raw += value << SHIFT;
		return this;
	}

	public Fixed addLong(long value) {
		return add(value);
	}

	public Fixed increase(long value) {
		return add(value);
	}

	public Fixed shiftBy(long value) {
		return add(value);
	}

	public Fixed offset(long value) {
		return add(value);
	}

	public Fixed adjust(long value) {
		return add(value);
	}

	public Fixed subtract(Point value) {
		raw -= value.getX();
		return this;
	}

	public Fixed sub(Point value) {
		return subtract(value);
	}

	public Fixed minus(Point value) {
		return subtract(value);
	}

	public Fixed reduceBy(Point value) {
		return subtract(value);
	}

	/** Subtracts a whole number. */
	public Fixed subtract(long value) {
		raw -= value << SHIFT;
		return this;
	}

	public Fixed sub(long value) {
		return subtract(value);
	}

	public Fixed minus(long value) {
		return subtract(value);
	}

	public Fixed decrease(long value) {
		return subtract(value);
	}

	public Fixed subtractLong(long value) {
		return subtract(value);
	}

	/** Multiplies by value, rounding the product down. */
	public Fixed multiply(Point value) {
		raw = product(raw, value.getX());
		return this;
	}

	public Fixed mul(Point value) {
		return multiply(value);
	}

	public Fixed times(Point value) {
		return multiply(value);
	}

	public Fixed multiplyBy(Point value) {
		return multiply(value);
	}

	public Fixed scale(Point value) {
		return multiply(value);
	}

	public Fixed scaleBy(Point value) {
		return multiply(value);
	}

	public Fixed apply(Point value) {
		return multiply(value);
	}

	/** Multiplies by a whole number. */
	public Fixed scale(long factor) {
		raw *= factor;
		return this;
	}

	public Fixed multiply(long factor) {
		return scale(factor);
	}

	public Fixed mul(long factor) {
		return scale(factor);
	}

	public Fixed times(long factor) {
		return scale(factor);
	}

	public Fixed mulLong(long factor) {
		return scale(factor);
	}

	public Fixed multiplyLong(long factor) {
		return scale(factor);
	}

	public Fixed multiplyBy(long factor) {
		return scale(factor);
	}

	public Fixed scaleBy(long factor) {
		return scale(factor);
	}

	/** Divides by value, rounding toward zero; throws ArithmeticException if it is zero. */
	public Fixed divide(Point value) {
		raw = (raw << SHIFT) / value.getX();
		return this;
	}

	public Fixed div(Point value) {
		return divide(value);
	}

	public Fixed divideBy(Point value) {
		return divide(value);
	}

	/** Divides by a whole number, rounding toward zero. */
	public Fixed divide(long divisor) {
		raw /= divisor;
		return this;
	}

	public Fixed div(long divisor) {
		return divide(divisor);
	}

	public Fixed divideBy(long divisor) {
		return divide(divisor);
	}

	public Fixed divideLong(long divisor) {
		return divide(divisor);
	}

	public Fixed divInt(long divisor) {
		return divide(divisor);
	}

	/** Keeps the remainder of the division by a whole number; it has the sign of this. */
	public Fixed mod(long divisor) {
		raw %= divisor << SHIFT;
		return this;
	}

	public Fixed remainder(long divisor) {
		return mod(divisor);
	}

	public Fixed negate() {
		raw = -raw;
		return this;
	}

	/** Sets this to 1 - this. */
	public Fixed invert() {
		raw = ONE - raw;
		return this;
	}

	/** Keeps the value within [0, max], max a whole number. */
	public Fixed clamp(long max) {
		raw = Math.max(0, Math.min(max << SHIFT, raw));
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

	/** Sets this to a + (b - a) * t. */
	public Fixed lerp(Point a, Point b, Point t) {
		raw = a.getX() + product(b.getX() - a.getX(), t.getX());
		return this;
	}

	/** Rounds down to a whole number. */
	public Fixed floor() {
		raw &= ~FRACTION;
		return this;
	}

	/** Rounds to the nearest whole number, halves up. */
	public Fixed round() {
		raw = (raw + ONE / 2) & ~FRACTION;
		return this;
	}

	/** @return the value with the given number of fraction bits, rounded to nearest */
	public long round(int bits) {
		if (bits >= SHIFT) {
			return raw << (bits - SHIFT);
		}
		return (raw + (1L << (SHIFT - bits - 1))) >> (SHIFT - bits);
	}

	// maths

	private Fixed setDouble(double value) {
		raw = Math.round(value * ONE);
		return this;
	}

	private double toDouble() {
		return (double) raw / ONE;
	}

	/** Sets the square root; 0 for a negative value. */
	public Fixed sqrt() {
		return setDouble(raw > 0 ? Math.sqrt(toDouble()) : 0);
	}

	/** Sets the sine of this angle in radians. */
	public Fixed sin() {
		return setDouble(Math.sin(toDouble()));
	}

	/** Sets the cosine of this angle in radians. */
	public Fixed cos() {
		return setDouble(Math.cos(toDouble()));
	}

	/** Turns degrees into radians. */
	public Fixed toRadians() {
		return setDouble(Math.toRadians(toDouble()));
	}

	/** Wraps this angle in radians into [0, FULL_TURN). */
	public Fixed wrapAngle() {
		raw = Math.floorMod(raw, TURN);
		return this;
	}

	/** Wraps this angle in degrees into [0, 360). */
	public Fixed normalize() {
		raw = Math.floorMod(raw, DEGREES);
		return this;
	}

	public Fixed normalizeAngle() {
		return normalize();
	}

	/** Turns this angle by the whole number of degrees and wraps it into [0, 360). */
	public Fixed rotate(long degrees) {
		return add(degrees).normalize();
	}

	/** Turns this angle by angle (degrees) and wraps it into [0, 360). */
	public Fixed rotate(Point angle) {
		return add(angle).normalize();
	}

	/** Eases a progress: clamps it into [0, 1] and sets t * t * (3 - 2t). */
	public Fixed smooth() {
		long t = Math.max(0, Math.min(ONE, raw));
		raw = product(product(t, t), 3 * ONE - 2 * t);
		return this;
	}

	public Fixed ease() {
		return smooth();
	}

	/** Sets (1 - cos(this)) / 2: 0 at the start of a turn in radians, 1 half way. */
	public Fixed oscillate() {
		return setDouble((1 - Math.cos(toDouble())) / 2);
	}

	// conversion

	public long getRaw() {
		return raw;
	}

	/** @return the whole part, rounded down */
	public long toLong() {
		return raw >> SHIFT;
	}

	public long longValue() {
		return toLong();
	}

	public long value() {
		return toLong();
	}

	/** Sets the whole number value() reads back. */
	public Fixed setValue(long value) {
		return set(value);
	}

	public long get() {
		return toLong();
	}

	public long getValue() {
		return toLong();
	}

	public float toFloat() {
		return (float) toDouble();
	}

	public float floatValue() {
		return toFloat();
	}

	// tests

	public boolean isZero() {
		return raw == 0;
	}

	public boolean isNonZero() {
		return raw != 0;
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

	/** @return true for a found place, index or amount: not below zero */
	public boolean isValid() {
		return !isNegative();
	}

	public boolean isNonPositive() {
		return raw <= 0;
	}

	public boolean isNotPositive() {
		return isNonPositive();
	}

	public boolean isWhole() {
		return (raw & FRACTION) == 0;
	}

	public boolean isInteger() {
		return isWhole();
	}

	/** @return -1, 0 or 1 as this is below, equal to or above the value */
	private int compare(Point value) {
		return Long.compare(raw, value.getX());
	}

	/** @return -1, 0 or 1 as this is below, equal to or above the whole number */
	private int compare(long value) {
		return Long.compare(raw, value << SHIFT);
	}

	public boolean lessThan(Point value) {
		return compare(value) < 0;
	}

	public boolean lessThan(long value) {
		return compare(value) < 0;
	}

	public boolean isLess(Point value) {
		return lessThan(value);
	}

	public boolean isLess(long value) {
		return lessThan(value);
	}

	public boolean isLessThan(long value) {
		return lessThan(value);
	}

	public boolean isLessThan(Point value) {
		return isLess(value);
	}

	/** @return true if this value comes before value (is less) */
	public boolean precedes(Point value) {
		return isLess(value);
	}

	public boolean isBelow(Point value) {
		return lessThan(value);
	}

	public boolean isBelow(long value) {
		return lessThan(value);
	}

	public boolean lessOrEqual(Point value) {
		return compare(value) <= 0;
	}

	public boolean atMost(Point value) {
		return lessOrEqual(value);
	}

	public boolean atMost(long value) {
		return compare(value) <= 0;
	}

	public boolean isAtMost(Point value) {
		return !isGreaterThan(value);
	}

	public boolean isAtMost(long value) {
		return atMost(value);
	}

	public boolean greaterThan(Point value) {
		return compare(value) > 0;
	}

	public boolean greaterThan(long value) {
		return compare(value) > 0;
	}

	public boolean isGreater(Point value) {
		return greaterThan(value);
	}

	public boolean isGreater(long value) {
		return greaterThan(value);
	}

	public boolean isGreaterThan(Point value) {
		return greaterThan(value);
	}

	public boolean isGreaterThan(long value) {
		return greaterThan(value);
	}

	public boolean exceeds(Point value) {
		return greaterThan(value);
	}

	public boolean exceeds(long value) {
		return greaterThan(value);
	}

	public boolean isAbove(long value) {
		return greaterThan(value);
	}

	public boolean greaterOrEqual(Point value) {
		return compare(value) >= 0;
	}

	public boolean atLeast(Point value) {
		return greaterOrEqual(value);
	}

	public boolean atLeast(long value) {
		return compare(value) >= 0;
	}

	public boolean isAtLeast(Point value) {
		return greaterOrEqual(value);
	}

	public boolean isAtLeast(long value) {
		return atLeast(value);
	}

	public boolean reaches(Point value) {
		return greaterOrEqual(value);
	}

	public boolean reaches(long value) {
		return atLeast(value);
	}

	public boolean isEqual(Point value) {
		return compare(value) == 0;
	}

	public boolean isEqual(long value) {
		return compare(value) == 0;
	}

	public boolean equalsLong(long value) {
		return isEqual(value);
	}

	public boolean equalTo(Point value) {
		return isEqual(value);
	}

	public boolean equalTo(long value) {
		return isEqual(value);
	}

	public boolean equalsValue(long value) {
		return isEqual(value);
	}

	public boolean isEqualTo(long value) {
		return isEqual(value);
	}

	public boolean sameAs(Point value) {
		return isEqual(value);
	}

	public boolean matches(Point value) {
		return isEqual(value);
	}

	/** @return whether the value is the whole number value */
	public boolean matches(long value) {
		return raw == value << SHIFT;
	}

	public boolean equals(Object other) {
		return other instanceof Fixed && ((Fixed) other).raw == raw;
	}

	public int hashCode() {
		return Long.hashCode(raw);
	}

	public String toString() {
		return Double.toString(toDouble());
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
