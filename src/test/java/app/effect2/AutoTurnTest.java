/*
 * Checks that starting a level in LevelProgram switches on the view's indicator 0 unless a key has
 * been picked in the view first. Each step clears the indicator with disable(0) beforehand, so its
 * state comes from startLevel alone.
 */
package app.effect2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import app.game.GameView;
import neat.crypt.ByteSource;

public class AutoTurnTest {

	private final LevelProgram program = new LevelProgram();

	@After
	public void close() {
		program.end();
	}

	@Test
	public void theTutorialLevelsStartTurnsTheMoveHintOnUnlessAHintIsTargeted() {
		GameView view = program.board.getView();
		view.disable(0);
		program.board.startLevel();
		assertTrue("at level 0 the auto-turn lights the move hint", view.isIndicatorOn(0));

		view.disable(0);
		ByteSource key = ByteSource.of("tip");
		view.selectKey(key);
		// The ByteSource is deleted once selectKey has taken it.
		key.delete();
		program.board.startLevel();
		assertFalse("not while a hint is targeted", view.isIndicatorOn(0));
	}
}
