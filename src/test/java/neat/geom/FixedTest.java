/*
 * Tests the Fixed number type, which keeps its value as a raw long scaled by Fixed.ONE. It covers
 * factories that read a whole part and decimal digits, long arguments taken as whole numbers, the
 * rounding of multiply and divide, assigning and comparing by value, angles in degrees and
 * radians, and the easing and oscillation curves.
 */
package neat.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FixedTest {

	private static final long ONE = Fixed.ONE;

	/**
	 * Reads the raw value and then deletes the temporary Fixed, so factory results can be checked
	 * inline.
	 */
	private static long raw(Fixed f) {
		long r = f.getRaw();
		f.delete();
		return r;
	}

	@Test
	public void decimalFactoriesReadDigitsAsDecimals() {
		// The second argument is read as decimal digits, so of(0, 5) is 0.5 and valueOf(-1, 5) is
		// -1.5, with the sign applying to the whole value.
		assertEquals(ONE / 2, raw(Fixed.of(0, 5)));
		assertEquals(-3 * ONE / 2, raw(Fixed.valueOf(-1, 5)));
		// toRaw(1, 412) is 1.412; the last argument of compose and raw is a power of ten, so
		// compose(1, 25, -2) is 0.0125 and raw(3, 0, -4) is 0.0003.
		assertEquals(Math.round(1.412 * ONE), Fixed.toRaw(1, 412));
		assertEquals(Math.round(0.0125 * ONE), Fixed.compose(1, 25, -2));
		assertEquals(Math.round(3e-4 * ONE), raw(Fixed.raw(3, 0, -4)));
		assertEquals(Math.round(-4e-3 * ONE), raw(Fixed.raw(-4, 0, -3)));
		assertEquals(Math.round(0.996 * ONE), raw(Fixed.decimal(0, 996)));
		assertEquals(-ONE / 2, -Fixed.fromParts(0, 5));
	}

	@Test
	public void longArgumentsAreWholeNumbers() {
		// 3 * 2 / 4 + 1 - 1 = 1.5, so the comparisons place it above 1 and below 2.
		Fixed f = Fixed.obtain().set(3L).mul(2L).div(4L).add(1L).sub(1L);
		assertEquals(3 * ONE / 2, f.getRaw());
		assertTrue(f.greaterThan(1L) && f.lessThan(2L) && f.atLeast(1L) && !f.atMost(1L));
		assertFalse(f.isEqual(1L));
		// toLong of 1.5 gives 1, and mod 1 leaves 0.5; for -1.5 the remainder keeps the sign,
		// giving -0.5.
		assertEquals(1, f.toLong());
		assertEquals(ONE / 2, f.mod(1L).getRaw());
		assertEquals(-ONE / 2, f.set(-3L).divide(2L).remainder(1L).getRaw());
		f.delete();
	}

	@Test
	public void multiplyRoundsDownAndDivideTowardZero() {
		Fixed f = Fixed.of(-1, 5).multiply(Fixed.of(2));
		assertEquals(-3 * ONE, f.getRaw());
		// Multiplying the smallest raw step by a half rounds down, so -1 stays -1 and 1 becomes 0,
		// while divide rounds toward zero, so -1 / 2 gives 0.
		assertEquals(-1, f.setRaw(-1).multiply(Fixed.HALF).getRaw());
		assertEquals(0, f.setRaw(1).multiply(Fixed.HALF).getRaw());
		assertEquals(0, f.setRaw(-1).divide(Fixed.of(2)).getRaw());
		// -7 / 2 = -3.5; toLong floors it to -4, while round gives -3, moving the half toward
		// positive.
		assertEquals(-7 * ONE / 2, f.set(-7L).divide(2L).getRaw());
		assertEquals(-4, f.toLong());
		assertEquals(-3 * ONE, f.round().getRaw());
		// -3 / 1.5 = -2.
		assertEquals(-2 * ONE, f.set(-3L).divide(Fixed.of(1, 5)).getRaw());
		f.delete();
	}

	@Test
	public void assignCopiesIntoThisAndComparesByValue() {
		Fixed a = Fixed.of(2);
		Fixed b = Fixed.of(5);
		// assign copies b's value into a; b keeps 5, and the two then compare equal three ways.
		a.assign(b);
		assertEquals(5 * ONE, a.getRaw());
		assertEquals(5 * ONE, b.getRaw());
		assertTrue(a.isEqual(b) && a.sameAs(b) && a.equals(b));
		// Through the Point overload, assign also copies the value, and the shared HALF constant
		// stays 0.5.
		assertEquals(ONE / 2, a.assign((Point) Fixed.HALF).getRaw());
		assertEquals(ONE / 2, Fixed.HALF.getRaw());
		a.setDifference(Fixed.UNIT, b);
		assertEquals(4 * ONE, a.getRaw());
		// With t at one half, lerp gives 2.5, halfway to 5.
		a.lerp(Fixed.ZERO, b, Fixed.HALF);
		assertEquals(5 * ONE / 2, a.getRaw());
		// invert turns 0.75 into 0.25, one minus the value rather than its reciprocal.
		assertEquals(ONE / 4, a.setRaw(3 * ONE / 4).invert().getRaw());
		a.delete();
		b.delete();
	}

	@Test
	public void anglesInDegreesWrapAndConvertToRadians() {
		// normalize wraps degrees into one turn: -90 becomes 270, and rotating by 180 gives 450,
		// wrapped to 90.
		Fixed f = Fixed.of(-90).normalize();
		assertEquals(270 * ONE, f.getRaw());
		assertEquals(90 * ONE, f.rotate(180L).getRaw());
		// Results of the trig functions are allowed an error of one raw step.
		assertEquals(Fixed.PI.getRaw(), f.set(180L).toRadians().getRaw(), 1);
		assertEquals(ONE, f.set(90L).toRadians().sin().getRaw(), 1);
		assertEquals(-ONE, f.copy(Fixed.PI).cos().getRaw(), 1);
		// -PI wraps to PI, and a full turn wraps to 0.
		f.copy(Fixed.PI).negate().wrapAngle();
		assertEquals(Fixed.PI.getRaw(), f.getRaw(), 1);
		assertEquals(0, f.copy(Fixed.FULL_TURN).wrapAngle().getRaw());
		f.delete();
	}

	@Test
	public void easingAndOscillationStayWithinZeroAndOne() {
		// smooth keeps 0.5 at 0.5 and clamps -1 to 0, and ease clamps 2 to 1.
		Fixed f = Fixed.of(0, 5).smooth();
		assertEquals(ONE / 2, f.getRaw());
		assertEquals(ONE, f.set(2L).ease().getRaw());
		assertEquals(0, f.set(-1L).smooth().getRaw());
		// oscillate gives 0 at 0 and 1 at PI.
		assertEquals(0, f.set(0L).oscillate().getRaw());
		assertEquals(ONE, f.copy(Fixed.PI).oscillate().getRaw(), 1);
		assertEquals(3 * ONE, f.set(9L).sqrt().getRaw());
		f.delete();
	}
}
