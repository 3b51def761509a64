/*
 * Exercises the level's HUD panel through the board, using a fresh program per test. Added score
 * counts up into the board's row over frames and is capped at 99999, and pageUp spends one
 * selection. A panel set up from the "panel" record without button B must still resume.
 */
package app.effect2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Test;

import app.graphics.RecyclableLayerState;

public class HudPanelTest {

	private final LevelProgram program = new LevelProgram();

	@After
	public void close() {
		program.end();
	}

	@Test
	public void theLevelsPanelCountsTheScoreUpToItsMaximumAndSpendsASelectionOnAnUndo() {
		GamePanel panel = program.board.getPageHandle();
		assertNotNull("the level's style opens the HUD panel", panel);
		// Style 0 is set first so that the counts start from a known style.
		program.board.setStyle(0);
		panel.addScore(120);
		// 40 frames let the count-up reach the 120 that was added.
		program.frames(40);
		assertEquals(120, program.board.getRow());
		panel.addScore(200000);
		// 120 + 200000 is capped at 99999.
		assertEquals("the score stops at the panel's maximum", 99999, panel.getScore());

		program.board.updateStyle();
		int selections = program.board.getSelectedStyle();
		program.board.pageUp();
		assertEquals("an undo spends one selection", selections - 1, program.board.getSelectedStyle());
	}

	@Test
	public void aPanelWithTheBonusButtonButNoButtonBResumes() {
		GamePanel panel = program.board.getPageHandle();
		RecyclableLayerState layout = (RecyclableLayerState) LevelProgram.levelRecord("panel");
		layout.buttonBName.delete();
		// Deleted and then nulled, so setup sees no button B name.
		layout.buttonBName = null;
		program.board.setListening(true);
		panel.setup(layout);
		layout.delete();
		// There is no assertion; the test passes if onResume throws nothing.
		panel.onResume();
	}
}
