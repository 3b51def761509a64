/*
 * Checks the 16.16 fixed-point Matrix4 for the order of multiplication, for self-multiplication
 * and for exporting its contents. It also checks that Stroker eases from start to end and clamps
 * to the bounds it is given. Each object taken with obtain() is given back with delete().
 */
package neat.geom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GeomTest {

	/**
	 * 1.0 in 16.16 fixed point.
	 */
	private static final int ONE = 1 << 16;

	/**
	 * As the assertions show, this exports the three diagonal rows and then the three translation
	 * terms, in 16 fractional bits.
	 */
	private static int[] colorMatrix(Matrix4 m) {
		int[] out = new int[12];
		m.copyTo(out, 3, 4, 16);
		return out;
	}

	@Test
	public void colourMatricesMultiplyRowByRow() {
		Matrix4 scale = Matrix4.obtain();
		Fixed half = Fixed.obtain().setRaw(ONE / 2);
		scale.setDiagonal(half);
		Matrix4 shift = Matrix4.obtain();
		shift.setTranslation(Fixed.fromInt(3));

		Matrix4 m = scale.copy();
		m.multiply(shift);
		// Scale then shift leaves the translation of 3 as it is; the reverse order below halves it
		// to 1.5.
		assertArrayEquals(new int[] { ONE / 2, 0, 0, 0, ONE / 2, 0, 0, 0, ONE / 2, 3 * ONE, 3 * ONE, 3 * ONE },
				colorMatrix(m));
		m.delete();

		m = shift.copy();
		m.multiply(scale);
		assertArrayEquals(new int[] { ONE / 2, 0, 0, 0, ONE / 2, 0, 0, 0, ONE / 2, 3 * ONE / 2, 3 * ONE / 2, 3 * ONE / 2 },
				colorMatrix(m));
		m.multiplyTransposed(shift);
		int[] row = new int[4];
		m.copyTo(row, 4, 1, 16);
		assertArrayEquals(new int[] { ONE / 2, 0, 0, 3 * ONE / 2 }, row);
		// The last argument sets the fractional bits of the output: with 1 bit, 0.5 becomes 1 and
		// 1.5 becomes 3.
		m.copyTo(row, 4, 1, 1);
		assertArrayEquals(new int[] { 1, 0, 0, 3 }, row);
		m.delete();
		scale.delete();
		shift.delete();
	}

	@Test
	public void aMatrixMultipliedByItselfGivesItsSquare() {
		Matrix4 m = Matrix4.obtain();
		m.setDiagonal(Fixed.obtain().setRaw(ONE / 2));
		// Passing the matrix as its own operand must still give the square, 0.5 * 0.5 = 0.25 on
		// the diagonal, and then 0.0625 after the transposed multiply.
		m.multiply(m);
		assertArrayEquals(new int[] { ONE / 4, 0, 0, 0, ONE / 4, 0, 0, 0, ONE / 4, 0, 0, 0 }, colorMatrix(m));
		m.multiplyTransposed(m);
		assertArrayEquals(new int[] { ONE / 16, 0, 0, 0, ONE / 16, 0, 0, 0, ONE / 16, 0, 0, 0 }, colorMatrix(m));
		m.delete();
	}

	@Test
	public void strokerEasesToTheEndAndStops() {
		Stroker stroker = Stroker.obtain();
		stroker.setStart(0L);
		stroker.setEnd(100L);
		stroker.setGap(1L);
		stroker.setGapNext(1L);
		Fixed position = Fixed.obtain();
		long last = -1;
		int steps = 0;
		long fastest = 0;
		long speed = 0;
		// The 1000-step cap ends the loop even if the stroker never empties.
		while (!stroker.isEmpty() && steps < 1000) {
			stroker.advance(1);
			position.set(stroker.getStart());
			long now = position.round(0);
			assertTrue(now >= last && now <= 100);
			speed = now - last;
			fastest = Math.max(fastest, speed);
			last = now;
			steps++;
		}
		assertEquals(100, last);
		// The last step being smaller than the largest shows that it slows down near the end.
		assertTrue("slows before the end: " + fastest + " " + speed, speed < fastest);
		assertTrue(steps > 10 && steps < 100);

		stroker.setLower(0L);
		stroker.setUpper(200L);
		Fixed share = Fixed.obtain();
		// Position 100 lies halfway through the range 0 to 200, so the share is 0.5.
		assertTrue(stroker.intersect(share));
		assertEquals(ONE / 2, share.round(16));
		// An end past the upper bound is clamped to 200.
		stroker.setEnd(500L);
		assertEquals(200 * (long) ONE, stroker.getEnd().getX());
		stroker.clearUpper();
		// With the upper bound cleared and set to 0, the range no longer meets the position, so
		// intersect fails.
		stroker.setUpper(0L);
		assertFalse(stroker.intersect(share));
		stroker.delete();
	}
}
