/*
 * Checks EffectRegistry chains on a straight SplinePath using pooled Ball elements. In the first
 * test, elements keep their order by position, move together under the chain's acceleration and
 * top speed, and stop at the path's end. In the second, a pushed element springs back to its
 * place. chain() binds a FrameSpec with the given acceleration and top speed, releases the spec
 * and enables the chain. Ball.at attaches a ball, sets its position and then relinks it.
 */
package app.effect2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.effect2.graphics.FrameSpec;
import neat.crypt.ByteSource;
import neat.geom.Fixed;
import neat.system.ObjectPool;

public class ChainTest {

	/** An element of the chain (the board's own elements come with the board). */
	static class Ball extends PooledElement {
		/**
		 * One pool is shared by all balls, and delete returns a ball to it.
		 */
		private static ObjectPool pool = new ObjectPool(Ball.class);

		static Ball at(EffectRegistry chain, int position) {
			Ball ball = (Ball) pool.obtain();
			ball.attach(chain);
			ball.setPosition(Fixed.valueOf(position));
			// Relinking after setPosition places the ball among its siblings by position: the ball
			// at 2, attached second, still ends up behind the ball at 5.
			ball.relinkNode();
			return ball;
		}

		public void delete() {
			pool.release(this);
		}
	}

	private static EffectRegistry chain(SplinePath path, long acceleration, int topSpeed) {
		EffectRegistry chain = EffectRegistry.obtain(null);
		chain.attach(0, path);
		FrameSpec spec = (FrameSpec) FrameSpec.newShadow();
		spec.acceleration = acceleration;
		spec.topSpeed = topSpeed;
		chain.bind(spec);
		spec.delete();
		chain.setEnabled(true);
		return chain;
	}

	@Test
	public void elementsMoveAlongTheirPathInOrderAndStopAtItsEnd() {
		SplinePath path = SplinePath.create(new SplinePathTest.Everywhere());
		path.configure(0, 0, 0, ByteSource.of("d4444444444e"), 0, 0, false, 1);
		EffectRegistry chain = chain(path, 1L, 1);
		Ball back = Ball.at(chain, 5);
		Ball front = Ball.at(chain, 2);
		assertSame(back, front.findNextSibling());
		assertNull(back.findNextSibling());
		assertEquals(2, chain.getCount());
		assertSame("the front of the chain", back, chain.getElement());

		// each ms speeds the chain up by one, to its top speed of one
		chain.update(1);
		// In one update both balls moved by 2, so their spacing of 3 is kept.
		assertEquals(4, front.getPosition().longValue());
		assertEquals(7, back.getPosition().longValue());
		for (int i = 0; i < 5; i++) {
			chain.update(1);
		}
		// Five more updates bring the front ball to the path's boundary, where it stops while the
		// order is kept.
		assertEquals(((Fixed) path.getBoundary()).longValue(), back.getPosition().longValue());
		assertSame(back, front.findNextSibling());

		chain.setEnabled(false);
		// A disabled chain does not move on update.
		chain.update(1);
		assertEquals(((Fixed) path.getBoundary()).longValue(), back.getPosition().longValue());
		// Deleting the front ball releases it and unlinks it, so one element remains and it has no
		// previous sibling.
		front.delete();
		assertEquals(1, chain.getCount());
		assertNull(back.findPrevSibling());
		chain.delete();
		path.delete();
	}

	@Test
	public void aPushedElementSpringsBackToItsPlace() {
		SplinePath path = SplinePath.create(new SplinePathTest.Everywhere());
		path.configure(0, 0, 0, ByteSource.of("d4444444444e"), 0, 0, false, 1);
		// Zero acceleration and top speed leave the spring as the only thing that moves the balls.
		EffectRegistry chain = chain(path, 0L, 0);
		Ball front = Ball.at(chain, 2);
		Ball back = Ball.at(chain, 4);
		front.markNextActive();
		assertTrue(back.isPrevActive());
		assertSame(front, back.findPrevSibling());

		Fixed push = Fixed.valueOf(20);
		front.applyImpulse(push);
		long largest = 0;
		// 60 updates of 100 ms each, 6 seconds in all.
		for (int i = 0; i < 60; i++) {
			chain.update(100);
			if (i == 0)
				assertTrue("the neighbour moves the same way", back.transform.offset.longValue() > 0);
			largest = Math.max(largest, Math.abs(front.transform.offset.longValue()));
		}
		// After 6 seconds the offset is back to exactly 0.
		assertEquals(0, front.transform.offset.longValue());
		// the spring holds the element near its place, within what the push gave it
		assertTrue("" + largest, largest > 0 && largest < 20 * 1000);
		push.delete();
		front.delete();
		back.delete();
		chain.delete();
		path.delete();
	}
}
