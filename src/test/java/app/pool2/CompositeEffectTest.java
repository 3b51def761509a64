/*
 * Draws 50 points from a CompositeEffect sized 100 by 60, requiring each to fall inside the ±50 by
 * ±30 rectangle and between 10 and 40 of them to have a positive x. It then turns on mirrored with
 * a shape of 5, after which every point must also lie within 5 units of the rectangle's edge.
 */
package app.pool2;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import neat.geom.Fixed;
import neat.geom.linear.Vector3;

public class CompositeEffectTest {

	/**
	 * Bounds are whole units scaled by Fixed.ONE, so raw fixed-point values can be compared
	 * directly.
	 */
	private static boolean inside(Fixed v, long low, long high) {
		return v.getRaw() >= low * Fixed.ONE && v.getRaw() <= high * Fixed.ONE;
	}

	@Test
	public void pointsFallAllRoundInsideTheAreaAndOnItsEdgeBand() {
		CompositeEffect area = CompositeEffect.obtainComposite(new Context(3));
		// A size of 100 by 60 gives half extents of 50 and 30 around the centre.
		area.setSize(100, 60, 0);
		int right = 0;
		for (int i = 0; i < 50; i++) {
			Vector3 p = area.getContext();
			assertTrue(p.toString(), inside(p.x, -50, 50) && inside(p.y, -30, 30));
			right += p.x.isPositive() ? 1 : 0;
		}
		// With 50 points, a right-side count between 10 and 40 shows the points are spread on both
		// sides of the centre.
		assertTrue("turned all round the centre", right > 10 && right < 40);
		area.mirrored = true;
		area.shape = Fixed.fromInt(5);
		for (int i = 0; i < 50; i++) {
			Vector3 p = area.getContext();
			long x = Math.abs(p.x.getRaw()) / Fixed.ONE;
			long y = Math.abs(p.y.getRaw()) / Fixed.ONE;
			// The edge band is 5 wide: |x| at least 50 − 5 = 45, or |y| at least 30 − 5 = 25.
			assertTrue(p.toString(), inside(p.x, -50, 50) && inside(p.y, -30, 30) && (x >= 45 || y >= 25));
		}
		area.delete();
	}
}
