/*
 * Checks that styling the board and closing a line fires the HUD selection cue, which plays the
 * "click" clip through the board's Sequencer; the clip is checked to be unfinished before and
 * finished after.
 */
package app.effect2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import app.game.Sequencer;
import neat.crypt.ByteSource;

public class CueGroupTest {

	private final LevelProgram program = new LevelProgram();

	@After
	public void close() {
		program.end();
	}

	@Test
	public void theHudPanelsSelectionCuePlaysItsClipThroughTheSequencer() {
		Sequencer music = program.board.getSequencer();
		assertNotNull(music);
		ByteSource clip = ByteSource.of("click");
		assertFalse(music.isFinished(clip));
		program.board.setStyle(0);
		program.board.closeLine();
		assertTrue("the select cue's one-shot clip has played", music.isFinished(clip));
		clip.delete();
	}
}
