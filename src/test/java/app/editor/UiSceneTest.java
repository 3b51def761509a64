/*
 * Checks the UI scene built from the start data. It covers slot swapping from the base and the
 * menu, a dialog that takes the front and the keyboard, time formatting, the layout editor, a
 * screen loaded beside the slots, and a record whose slot lands above the last one.
 */
package app.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import neat.core.data.ResourceLoader;
import neat.crypt.ByteSource;
import neat.crypt.dump.Handle;

public class UiSceneTest {

	private final UiProgram program = new UiProgram();
	private final Scene2 ui = program.ui();

	@After
	public void end() {
		program.end();
	}

	@Test
	public void theUiSceneOfTheStartDataShowsItsBaseAndMenuSwapsScreensAndHandsInputToTheFront() {
		program.frames(20);
		assertTrue("the base plays no slot of its own: the board's hint shows", ui.topSlot() instanceof StateMachineWidget);
		program.click(50, 40);
		assertTrue("its menu button plays the menu", ui.topSlot() instanceof MenuScreen);
		program.click(50, 90);
		assertTrue("a base button plays its slot in the menu's place", ui.topSlot() instanceof SelectionPanel);
		assertNull(ui.findSlotOf(MenuScreen.class));
		// showDialog puts a Dialog2 in front and the selection panel below loses the front. After
		// 20 frames, escape therefore reaches the dialog's cancel button.
		ui.showDialog();
		Dialog dialog = (Dialog) ui.topSlot();
		assertTrue(dialog instanceof Dialog2 && dialog.isFront());
		assertFalse(ui.findSlotOf(SelectionPanel.class).isFront());
		program.frames(20);
		program.type("\u001b");
		assertTrue("the key reaches the dialog's cancel button", dialog.isCancelled());
		// 3723004 ms is 1 h, 2 min, 3 s and 4 ms, printed with 1, 2, 2 and 3 digits.
		assertEquals("1:02:03.004", ui.formatTime(3723004, 1, 2, 2, 3).toString());
	}

	@Test
	public void theLayoutEditorOpensOverTheBaseAndAScreenLoadedBesideTheSlotsLeavesWithTheScene() {
		program.frames(5);
		ui.activateSecondary(); // the start data names no panel: nothing opens
		// The editor is then found by the handle editor among the scene's graphics.
		ui.activateTertiary();
		assertTrue(ui.getGraphicByHandle(ByteSource.of("editor")) instanceof TableEditor);
		Handle ref = Handle.obtain();
		ref.group = ByteSource.of("ui");
		ref.name = ByteSource.of("fade");
		assertTrue(ui.loadActor(ref) instanceof FadeView);
		ref.delete();
		// end() (after the test) closes the scene with the editor and the view still in it
	}

	@Test
	public void aSlotAboveTheLastOneTakesTheTopSlotInstead() {
		program.frames(20);
		Handle chooser = Handle.obtain();
		chooser.group = ByteSource.of("ui");
		chooser.name = ByteSource.of("chooser");
		ui.playSlot(chooser);
		chooser.delete();
		ui.showDialog();
		// A zIndex 5 PooledFrameB record under group uiTop. Adding its slot must make it the top
		// slot and remove the Dialog2 from the slots.
		ResourceLoader.getInstance().load(ByteSource.of("uiTop"), ByteSource.of("[top=[class=app.pool.PooledFrameB][key=\"top\"][zIndex=5]"
				+ "[vertexBuffer=[group=\"ui\"][name=\"confirmYes\"]][indexBuffer=[group=\"ui\"][name=\"confirmNo\"]]]"), ByteSource.of("top")).delete();
		Handle ref = Handle.obtain();
		ref.group = ByteSource.of("uiTop");
		ref.name = ByteSource.of("top");
		Item top = ui.addSlot(ref);
		ref.delete();
		assertTrue("the dialog's slot is taken", top == ui.topSlot() && ui.findSlotOf(Dialog2.class) == null);
	}
}
