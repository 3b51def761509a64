/*
 * Checks that each increaseRate raises the board's play rate from 100 to 125 and so on up to a cap
 * of 200, and that startLevel then sizes the stage at 3 slots instead of 2.
 */
package app.effect2;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class PlayRateTest {

	private final LevelProgram program = new LevelProgram();

	@After
	public void close() {
		program.end();
	}

	@Test
	public void goodPlayRaisesThePlayRateUpToItsCeilingAndTheNextLevelsStageTakesMoreSlots() {
		Board board = program.board;
		assertEquals(100, board.getRatePercent());
		assertEquals("the level's budget", 2, board.getSection().getCount());
		board.increaseRate();
		assertEquals("a good result speeds play up by the layout's factor", 125, board.getRatePercent());
		// The eight further raises reach the cap; the test expects exactly 200, no higher.
		for (int i = 0; i < 8; i++) {
			board.increaseRate();
		}
		assertEquals("up to its ceiling", 200, board.getRatePercent());
		board.startLevel();
		assertEquals("the next level's stage takes more slots at that rate", 3, board.getSection().getCount());
	}
}
