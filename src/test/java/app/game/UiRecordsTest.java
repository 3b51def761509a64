/*
 * Starts the engine and asks the UI scene of the game view to show its menu, dialog and op
 * factory, each made from a record. The menu must be registered under its handle "menu", and
 * loading a second actor with the same "ui"/"menu" handle must throw.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Test;

import app.editor.Dialog2;
import app.editor.MenuScreen;
import app.editor.OpFactory;
import app.editor.Scene2;
import neat.crypt.ByteSource;
import neat.crypt.dump.Handle;

public class UiRecordsTest {

	private final Engine engine = new Engine();

	@After
	public void close() {
		engine.close();
	}

	@Test
	public void theUiScenesRecordsMakeTheirScreensEachUnderItsKeyOnce() {
		engine.start(1);
		Scene2 ui = GameView.getInstance().getInput();
		MenuScreen menu = ui.showMenuScreen();
		assertEquals("menu", menu.getHandle().toString());
		// The scene must return the very same menu object for that handle.
		assertSame(menu, ui.getGraphicByHandle(menu.getHandle()));
		// This handle names the same record as the menu already shown: group "ui" and name "menu".
		Handle again = Handle.obtain();
		again.group = ByteSource.of("ui");
		again.name = ByteSource.of("menu");
		try {
			// Loading it again must throw a RuntimeException. Reaching fail means the scene
			// accepted a duplicate key.
			ui.loadActor(again);
			fail("a second actor under a key the scene holds");
		} catch (RuntimeException expected) {
		}
		ui.showDialog();
		assertTrue("the dialog record makes the dialog", ui.findSlotOf(Dialog2.class) != null);
		ui.showOpFactory();
		assertTrue(ui.findSlotOf(OpFactory.class) != null);
	}
}
