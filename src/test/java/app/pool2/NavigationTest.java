/*
 * Checks the tweens a Navigation hands out. Its start and end paths each hold two points on the x
 * axis. Each of 25 acquired tweens must end between 10 and 1000, be at half that value at the
 * midpoint, and the 25 end values must hold exactly 20 distinct ones.
 */
package app.pool2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;

import org.junit.Test;

import neat.geom.Fixed;
import neat.geom.linear.Vector3;

public class NavigationTest {

	private static Vector3 point(long x) {
		return Vector3.obtain().set(x, 0L, 0L);
	}

	@Test
	public void tweensDrawAtMostTwentyCoursesThenReuseThem() {
		Navigation navigation = Navigation.obtain(new Context(7));
		navigation.startPath.add(point(0));
		navigation.startPath.add(point(10));
		navigation.endPath.add(point(0));
		navigation.endPath.add(point(1000));
		Fixed end = Fixed.fromInt(1);
		// The raw value is half of Fixed.ONE, so this is the tween's midpoint.
		Fixed half = Fixed.obtain().setRaw(Fixed.ONE / 2);
		HashSet<Long> courses = new HashSet<Long>();
		for (int i = 0; i < 25; i++) {
			Effect2 tween = navigation.acquire();
			tween.evaluate(end);
			long last = tween.value().getRaw();
			// Each end value lies between the start path's second point (10) and the end path's
			// (1000).
			assertTrue(last >= 10 * Fixed.ONE && last <= 1000 * Fixed.ONE);
			tween.evaluate(half);
			// Both paths begin at 0, so the midpoint value is half the end value, give or take one
			// raw unit of rounding.
			assertEquals(last / 2, tween.value().getRaw(), 1);
			courses.add(last);
		}
		// There are 25 acquisitions but only 20 distinct end values, so courses after the
		// twentieth repeat earlier ones.
		assertEquals(20, courses.size());
	}
}
