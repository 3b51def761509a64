/*
 * Builds emitters by name from data/ in one Context shared by all tests and advances it in 20 ms
 * steps. Running nodes are found by scanning the ObjectPool registry for pools named after a node
 * class. The tests check that a scaled spray makes 8 sparks that rise and then vanish, that a
 * flash follows its tween and stays until stopped, that a pulse timer gives a new output each
 * period, and that deleting a mine removes it and its blast.
 */
package app.pool2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import app.effect.Bootstrap;
import app.effect.ButtonScreen;
import app.effect.FlashEffect;
import app.effect.Mine;
import app.effect.ParticleBurst;
import app.effect.PulseTimer;
import app.effect.TimedAction;
import neat.core.data.ResourceLoader;
import neat.crypt.ByteSource;
import neat.crypt.ObjectList;
import neat.geom.Fixed;
import neat.system.ObjectPool;

public class EffectsTest {

	/**
	 * The context is shared, so a test that leaves nodes running can change the counts seen by
	 * later tests.
	 */
	private static Context context;

	@BeforeClass
	public static void registerEffects() {
		ResourceLoader.getInstance().addPath(ByteSource.of("data/"));
		context = new Context(11);
		// The data path is added before Bootstrap.initAll registers the effect types, and every
		// builder call depends on both.
		Bootstrap.initAll();
	}

	/** @return the nodes of type now running */
	private static List<Node> running(Class type) {
		List<Node> nodes = new ArrayList<Node>();
		ObjectList pools = ObjectPool.registry();
		for (int i = 0; i < pools.size(); i++) {
			ObjectPool pool = (ObjectPool) pools.get(i);
			// Only pools whose name equals the class's full name are read. Every object the pool
			// holds counts as running.
			for (int j = 0; pool.name().equals(type.getName()) && j < pool.count(); j++) {
				nodes.add((Node) pool.objectAt(j));
			}
		}
		return nodes;
	}

	private static EmitterState start(String name) {
		EmitterState state = context.builder(ByteSource.of(name)).build();
		state.start();
		return state;
	}

	/**
	 * The context advances in 20 ms steps. A time that is not a multiple of 20 rounds up, for
	 * example 30 ms runs 2 steps.
	 */
	private static void run(int ms) {
		for (int t = 0; t < ms; t += 20) {
			context.update(20);
		}
	}

	@Test
	public void aSprayThrowsItsScaledCountOfSparksAlongItsDirectionThenEnds() {
		EmitterState spray = context.builder(ByteSource.of("spray")).build();
		// The scale key is set to "200" before start, and with it the spray makes 8 sparks.
		spray.putKey(ButtonScreen.keyScale, ByteSource.of("200"));
		// The key is taken before start, so the emitter can be looked up after it ends.
		ByteSource key = spray.key();
		spray.start();
		List<Node> sparks = running(ButtonScreen.class);
		assertEquals(8, sparks.size());
		run(100);
		long[] start = new long[sparks.size()];
		for (int i = 0; i < start.length; i++) {
			start[i] = sparks.get(i).getMatrix().y.getX();
		}
		run(200);
		for (int i = 0; i < start.length; i++) {
			// Smaller raw y counts as up. Over 200 ms, each spark's y must drop by more than 10
			// units from where it was at 100 ms.
			assertTrue("moves up", sparks.get(i).getMatrix().y.getX() < start[i] - 10L * Fixed.ONE);
		}
		run(400);
		// After 700 ms in all, the emitter is gone and no spark nodes remain.
		assertNull(context.findEmitter(key));
		assertEquals(0, running(ButtonScreen.class).size());
	}

	@Test
	public void aFlashFollowsItsTweensForItsTime() {
		EmitterState flash = start("flash");
		ByteSource key = flash.key();
		Node node = running(FlashEffect.class).get(0);
		run(160);
		// At 160 ms the node's first range value, read as a fraction of Fixed.ONE, is about 0.253.
		assertEquals(0.253f, node.getRangeOne().getX() / (float) Fixed.ONE, 0.01f);
		run(200);
		assertEquals(0, running(FlashEffect.class).size());
		assertNotNull("a flash stays until stopped", context.findEmitter(key));
		flash.stop();
		// One 20 ms step after stop is enough for the emitter to be removed.
		run(20);
		assertNull(context.findEmitter(key));
	}

	@Test
	public void timedNodesRepeatOnTheirPeriod() {
		EmitterState timer = start("pulsetimer");
		TimedAction node = (TimedAction) running(PulseTimer.class).get(0);
		HashSet<Long> outputs = new HashSet<Long>();
		// Each of the four checks comes after another 1100 ms. The output must lie in [0, 360)
		// units each time, and all four values must differ.
		for (int i = 0; i < 4; i++) {
			run(1100);
			long out = node.getOutput().getX();
			assertTrue(out >= 0 && out < 360L * Fixed.ONE);
			outputs.add(out);
		}
		assertEquals(4, outputs.size());
		timer.stop();
		EmitterState mine = start("mine");
		// One step after start, the mine has started exactly one blast.
		run(20);
		assertEquals("the mine's blast started", 1, running(ParticleBurst.class).size());
		mine.delete();
		run(20);
		// Deleting the mine's emitter and running one step removes both the mine and its blast
		// nodes.
		assertEquals(0, running(Mine.class).size() + running(ParticleBurst.class).size());
	}
}
