/*
 * Runs the whole program for 20 simulated seconds and checks that two tile-walking scenes never
 * stand on a cell other than s or m and that each one moves. Each scene is found by its class
 * through the object pool registry, which must hold exactly one live object of that class. Each
 * scene's position is truncated to whole cells and looked up in the board's maze grid.
 */
package app.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.effect2.TileGrid;
import app.game.Engine;
import app.pool2.Context;
import neat.crypt.ByteSource;
import neat.crypt.ObjectList;
import neat.geom.linear.Vector3;
import neat.system.ObjectPool;

public class TileScenesTest {

	/** The program as Main starts it, moved on frame by frame. */
	private static class Program extends Engine {
		Program() {
			start(7L);
		}

		void run(int ms) {
			// Steps in 20 ms updates, so run(20) is one update.
			for (int t = 0; t < ms; t += 20) {
				update(20);
			}
		}

		void end() {
			close();
		}
	}

	/** @return the scene of the effect key the board started (the one node of its type) */
	private static TileAction start(String key, Class type) {
		// Takes the one live object from the pool named after the class; the key only labels the
		// failure when no such pool exists.
		ObjectList pools = ObjectPool.registry();
		for (int i = 0; i < pools.size(); i++) {
			ObjectPool pool = (ObjectPool) pools.get(i);
			if (pool.name().equals(type.getName())) {
				assertEquals(1, pool.count());
				return (TileAction) pool.objectAt(0);
			}
		}
		throw new AssertionError(key);
	}

	private static char cellOf(TileGrid grid, TileAction scene) {
		Vector3 at = scene.getPosition();
		// Positions are truncated to ints to index the grid.
		return grid.cellAt((int) at.x.toLong(), (int) at.y.toLong());
	}

	@Test
	public void monstersWalkOnlyOnTheWalkableTilesOfTheirGrid() {
		Program program = new Program();
		try {
			TileGrid grid = Context.get().getBoard().getNode(ByteSource.of("maze"));
			assertNotNull(grid);
			TileAction[] scenes = { start("pursuit", PursuitScene.class), start("phase", PhaseScene.class) };
			// Copied, so the start stays fixed even if the scene moves the vector it returns.
			Vector3[] start = { scenes[0].getPosition().copy(), scenes[1].getPosition().copy() };
			boolean[] moved = new boolean[2];
			// 1000 frames of 20 ms each is 20 s of play.
			for (int frame = 0; frame < 1000; frame++) {
				program.run(20);
				for (int i = 0; i < 2; i++) {
					char cell = cellOf(grid, scenes[i]);
					assertTrue("on " + cell, cell == 's' || cell == 'm');
					// Once set, a flag stays set: a single frame away from the start counts as
					// moving.
					moved[i] |= !scenes[i].getPosition().equals(start[i]);
				}
			}
			assertTrue("the pursuer lurks and turns about", moved[0]);
			assertTrue("the phantom moves between its rests", moved[1]);
		} finally {
			program.end();
		}
	}
}
