/*
 * Tests the seeded LaggedRandom generator. Two acquired instances given the same seed must draw
 * the same bounded sequence, that sequence must reach every value in the range, and a different
 * seed must change it. A second test checks the clamping of bounds: a negative bound gives 0, a
 * large bound stays under 32767, and floats fall in [0, 1).
 */
package neat.crypt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class LaggedRandomTest {

	/**
	 * Draws count values from nextBounded(bound), in order, so two generators can be compared
	 * array to array.
	 */
	private static int[] draw(LaggedRandom random, int count, int bound) {
		int[] values = new int[count];
		for (int i = 0; i < count; i++) {
			values[i] = random.nextBounded(bound);
		}
		return values;
	}

	@Test
	public void sameSeedGivesSameBoundedSequence() {
		LaggedRandom a = LaggedRandom.acquire();
		LaggedRandom b = LaggedRandom.acquire();
		a.setSeed(1234);
		b.setSeed(1234);
		int[] first = draw(a, 600, 10);
		assertArrayEquals(first, draw(b, 600, 10));
		int[] counts = new int[10];
		for (int value : first) {
			assertTrue(value >= 0 && value < 10);
			counts[value]++;
		}
		for (int count : counts) {
			// 600 draws over 10 values average 60 each, so requiring more than 30 of every value
			// catches a missing value while leaving room for chance.
			assertTrue(Arrays.toString(counts), count > 30);
		}
		b.setSeed(4321);
		assertFalse(Arrays.equals(first, draw(b, 600, 10)));
		// Each acquired instance is released with delete once the test is done with it.
		a.delete();
		b.delete();
	}

	@Test
	public void boundIsClampedToTheRange() {
		LaggedRandom random = LaggedRandom.acquire();
		for (int i = 0; i < 100; i++) {
			assertTrue(random.nextBounded(-5) == 0);
			int big = random.nextBounded(1000000);
			assertTrue(big >= 0 && big < 32767);
			float f = random.nextFloat();
			assertTrue(f >= 0 && f < 1);
		}
		random.delete();
	}
}
