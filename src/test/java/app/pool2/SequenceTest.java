/*
 * Checks that a Handle taken from a Sequence plays the sequence's keys over its duration,
 * repeating while repeat is set and stopping at the last key otherwise, and that a deleted handle
 * is the one the next take returns, reset to the start.
 */
package app.pool2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import neat.geom.Fixed;
import neat.geom.linear.Vector3;

public class SequenceTest {

	@Test
	public void handlesPlayTheKeysAgainAndComeBackForReuse() {
		Sequence sequence = Sequence.obtain(new Context(1));
		sequence.contextRef.add(Vector3.obtain().set(0L, 0L, 0L));
		sequence.contextRef.add(Vector3.obtain().set(10L, 20L, 0L));
		sequence.active = true;
		Handle handle = sequence.take();
		handle.setDuration(100);
		// Advancing 150 over a duration of 100 with repeat on puts the handle halfway through its
		// second play, so (0,0) to (10,20) gives (5,10).
		handle.advance(150);
		assertEquals(5 * Fixed.ONE, handle.value().x.getRaw());
		assertEquals(10 * Fixed.ONE, handle.value().y.getRaw());
		handle.delete();
		Handle again = sequence.take();
		assertSame(handle, again);
		// The reused handle starts again at the first key.
		assertEquals(0L, again.value().x.getRaw());
		sequence.repeat = false;
		// With repeat off, advancing past the duration holds the last key, x 10.
		again.advance(150);
		assertEquals(10 * Fixed.ONE, again.value().x.getRaw());
	}
}
