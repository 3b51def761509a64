/*
 * Checks the hint director that the board builds from the level's data, using a fresh program per
 * test that is closed afterwards. A key naming a hint slot shows its screen within two frames and
 * holds the board's other hints back; after a bare PanelState is loaded, no key finds a hint.
 */
package app.effect2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import app.graphics.PanelState;
import neat.crypt.ByteSource;

public class HintDirectorTest {

	private final LevelProgram program = new LevelProgram();

	@After
	public void close() {
		program.end();
	}

	@Test
	public void theLevelsHintDirectorShowsAKeyedHintOnTheUiScene() {
		AutoPlayController director = program.board.getAutoPlay();
		assertNotNull("the level's board data opens the hint director", director);
		assertFalse(director.isPlaying());
		ByteSource key = ByteSource.of("tip");
		// handles returns true at once, but isPlaying only turns true after frames have run.
		assertTrue("the key names a hint slot", director.handles(key));
		key.delete();
		program.frames(2);
		assertTrue("the hint's screen is up on the UI scene", director.isPlaying());
		assertTrue("and holds the board's hints back meanwhile", director.isBusy());
	}

	@Test
	public void aDirectorLoadedWithoutAKeyMapFindsNoHintForAKey() {
		AutoPlayController director = program.board.getAutoPlay();
		PanelState panel = (PanelState) PanelState.newShadow();
		// Loading a new shadow PanelState replaces the level's setup, so "tip" is no longer
		// handled afterwards.
		director.load(panel);
		panel.delete();
		ByteSource key = ByteSource.of("tip");
		assertFalse(director.handles(key));
		key.delete();
	}
}
