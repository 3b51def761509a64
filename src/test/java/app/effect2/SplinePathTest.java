/*
 * Checks how SplinePath.configure turns a string of steps into points, with a listener that
 * accepts every step. In the strings, each '4' moves one point along x and each '6' one point
 * along y from the start (10, 20). 'd' and 'e' mark the head and the tail without adding a point,
 * and the prefix and suffix counts add points before the first step and after the last. at() reads
 * a point's x and y through a pooled Transform.
 */
package app.effect2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import neat.crypt.ByteSource;
import neat.geom.Fixed;
import neat.geom.linear.Vector3;
import neat.geom.transform.Transform;

public class SplinePathTest {

	/** An owner whose area holds every step. */
	static class Everywhere implements SplinePathListener {
		public boolean accepts(SplinePath path, Vector3 step) {
			return true;
		}

		public boolean acceptsFiltered(SplinePath path, Vector3 step, Fixed origin) {
			return true;
		}

		public boolean acceptsRelative(SplinePath path, Vector3 step, Fixed origin) {
			return true;
		}

		public void onRecycle(SplinePath path) {
		}
	}

	private static long[] at(SplinePath path, int point) {
		Transform t = Transform.obtain();
		path.getPosition(t, Fixed.valueOf(point));
		long[] xy = { t.x.longValue(), t.y.longValue() };
		t.delete();
		return xy;
	}

	@Test
	public void digitsStepThePathAndLettersMarkItsHeadAndTail() {
		SplinePath path = SplinePath.create(new Everywhere());
		// one step right, the head marker, six right, the tail marker, five down
		path.configure(0, 10, 20, ByteSource.of("4d444444e66666"), 0, 0, false, 1);

		// Worked through: one 4 reaches point 1, where d sits; six more take x to 17 at point 7,
		// where e sits; five 6s take y to 25 at point 12.
		assertEquals(1, ((Fixed) path.getHead()).longValue());
		assertEquals(7, ((Fixed) path.getTail()).longValue());
		assertEquals('d', path.getKindAt(Fixed.valueOf(1)));
		assertEquals('e', path.getKindAt(Fixed.valueOf(7)));
		// A point without a marker reads as kind 'p'.
		assertEquals('p', path.getKindAt(Fixed.valueOf(8)));
		assertEquals(10, at(path, 0)[0]);
		assertEquals(17, at(path, 7)[0]);
		assertEquals(20, at(path, 7)[1]);
		assertEquals(25, at(path, 12)[1]);
		path.delete();
	}

	@Test
	public void aPathShorterThanTheTangentStepStillBuilds() {
		SplinePath path = SplinePath.create(new Everywhere());
		path.configure(0, 10, 20, ByteSource.of("444"), 0, 0, false, 1);

		// Three steps from x 10 put point 2 at x 12, even though this path is shorter than the
		// tangent step.
		assertEquals(12, at(path, 2)[0]);
		path.delete();
	}

	@Test
	public void suffixPointsCarryOnTheLastStep() {
		SplinePath path = SplinePath.create(new Everywhere());
		path.configure(0, 10, 20, ByteSource.of("44"), 0, 2, false, 1);

		// With 2 suffix points, the last step's direction carries on to x 13 and x 14 at points 3
		// and 4.
		assertEquals(13, at(path, 3)[0]);
		assertEquals(14, at(path, 4)[0]);
		path.delete();
	}

	@Test
	public void prefixPointsLeadIntoTheFirstStep() {
		SplinePath path = SplinePath.create(new Everywhere());
		path.configure(0, 10, 20, ByteSource.of("46"), 2, 0, false, 1);

		// With 2 prefix points, points 0 and 1 stand at x 8 and 9, leading into the first step, so
		// the start (10, 20) becomes point 2.
		assertEquals(8, at(path, 0)[0]);
		assertEquals(9, at(path, 1)[0]);
		assertEquals(20, at(path, 1)[1]);
		path.delete();
	}

	@Test
	public void theRangeRunsFromTheFirstToTheLastStepInTheArea() {
		SplinePath path = SplinePath.create(new Everywhere());
		path.configure(0, 10, 20, ByteSource.of("444"), 0, 0, false, 1);

		assertEquals(0, ((Fixed) path.getRangeStart()).longValue());
		// "444" gives points 0 to 3, so the range runs from 0 to 3.
		assertEquals(3, ((Fixed) path.getRangeEnd()).longValue());
		Fixed start = Fixed.obtain();
		Fixed end = Fixed.obtain();
		path.findRange(start, end, null, Fixed.valueOf(1), false);
		assertEquals("seen one step on, the range ends a step earlier", 2, end.longValue());
		start.delete();
		end.delete();
		path.delete();
	}
}
