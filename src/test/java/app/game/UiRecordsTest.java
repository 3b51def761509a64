/*
 * Checks that the UI scene builds its screens from records in the game's data, with at most one
 * actor per key. It also checks that loading an ops record again gives an object without the
 * earlier record's values. Each test starts the engine, and close shuts it down after each.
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
import app.pool.PooledFrameE;
import neat.core.data.ResourceLoader;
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
		// The menu is registered under its own handle, so a lookup by that handle returns the same
		// object.
		assertSame(menu, ui.getGraphicByHandle(menu.getHandle()));
		Handle again = Handle.obtain();
		again.group = ByteSource.of("ui");
		again.name = ByteSource.of("menu");
		// A second load under the menu's key must throw, because a key holds at most one actor.
		try {
			ui.loadActor(again);
			fail("a second actor under a key the scene holds");
		} catch (RuntimeException expected) {
		}
		ui.showDialog();
		// findSlotOf by class shows that the dialog record produced an actor of that class.
		assertTrue("the dialog record makes the dialog", ui.findSlotOf(Dialog2.class) != null);
		ui.showOpFactory();
		assertTrue(ui.findSlotOf(OpFactory.class) != null);
	}

	@Test
	public void anOpsRecordLoadedAgainKeepsNoScaleOrIndexOfTheOneBefore() {
		engine.start(1);
		ResourceLoader data = ResourceLoader.getInstance();
		// The first load puts a record with scale3 2 and index 3 into the uiOps document; its
		// result is deleted at once.
		data.load(ByteSource.of("uiOps"), ByteSource.of("[ops=[class=app.pool.PooledFrameE][key=\"ops\"][scale3=2][index=3]]"), ByteSource.of("ops")).delete();
		// The object then loaded from the ui group must show neither value, only 0 and 0.0.
		PooledFrameE ops = (PooledFrameE) data.load(ByteSource.of("ui"), null, ByteSource.of("ops"));
		assertEquals(0, ops.index);
		assertEquals(0f, ops.scale3, 0f);
		ops.delete();
	}
}
