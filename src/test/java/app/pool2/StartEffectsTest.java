/*
 * Starts the engine the way the program does and checks each effect key in TYPES. For each key,
 * the builder found in the context must make a node of the class paired with it in app.effect.
 * Each node and builder is deleted before the next key. The engine is closed even when an
 * assertion fails.
 */
package app.pool2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.game.Engine;
import neat.crypt.ByteSource;

public class StartEffectsTest {

	/** the key of each effect type in data/effects.txt, and its class */
	private static final String[][] TYPES = { { "spray", "ButtonScreen" }, { "swirl", "ProgressScreen" },
			{ "burst", "ParticleBurst" }, { "trail", "ParticleTrail" }, { "emitter", "ParticleEmitter" },
			{ "spawner", "ParticleSpawner" }, { "fade", "FadeEffect" }, { "flash", "FlashEffect" },
			{ "pulse", "PulseEffect" }, { "shake", "ShakeEffect" }, { "tower", "Tower" }, { "cannon", "CannonTower" },
			{ "mortar", "MortarTower" }, { "mine", "Mine" }, { "shockmine", "ShockMine" },
			{ "pulsetimer", "PulseTimer" }, { "spintimer", "SpinTimer" }, { "chargetimer", "ChargeTimer" },
			{ "wobbletimer", "WobbleTimer" }, { "pursuit", "PursuitScene" }, { "phase", "PhaseScene" } };

	/** The program as Main starts it. */
	private static class Program extends Engine {
		Program() {
			// Context.get() in the test depends on this start having run.
			start(3L);
		}

		void end() {
			close();
		}
	}

	@Test
	public void atTheStartEveryEffectTypeIsRegisteredUnderItsOwnKey() {
		Program program = new Program();
		try {
			for (int i = 0; i < TYPES.length; i++) {
				ByteSource key = ByteSource.of(TYPES[i][0]);
				// The builder comes from the context the engine set up, so this only works between
				// start and close.
				Builder builder = Context.get().builder(key);
				Node node = Node.obtain(key, builder);
				// The key alone chooses the node's class: for example "mine" must give
				// app.effect.Mine.
				assertEquals("app.effect." + TYPES[i][1], node.getClass().getName());
				node.delete();
				builder.delete();
			}
		} finally {
			// Closing in finally keeps a failing key from leaving the engine running for later
			// tests.
			program.end();
		}
	}
}
