package app.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Canvas;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import app.pool.Message;
import app.scene.AnimatedSprite;
import neat.system.input.PooledKeyEvent;

public class WidgetTest {

	private UiStage ui;
	private Actor actor;

	@Before
	public void start() throws Exception {
		ui = new UiStage();
		actor = new Actor() {
			public void delete() {
			}
		};
		actor.reuse();
		actor.bind(ui);
		Message record = (Message) UiStage.ref("node").getData();
		actor.init(record, null);
		record.delete();
		actor.setActive(true);
	}

	@After
	public void stop() {
		actor.recycle();
		ui.close();
	}

	private boolean key(int code, char c) {
		PooledKeyEvent event = PooledKeyEvent.obtain(new KeyEvent(new Canvas(), KeyEvent.KEY_PRESSED, 0, 0, code, c));
		boolean taken = actor.onKeyDown(event);
		event.delete();
		return taken;
	}

	@Test
	public void buttonHoversPressesWithItsSoundLatchesShowsItsTooltipAndTakesItsHotkeys() {
		CheckBox box = (CheckBox) actor.createWidget(UiStage.ref("check"));
		assertTrue(box.isVisible());
		assertFalse("the pointer is not over it", actor.onPointerMove(50, 50));
		assertTrue(actor.onPointerMove(8, 8));
		assertTrue(box.isHovered());
		assertNull(ui.activeTooltip);
		ui.update(actor, 100);
		assertTrue("the tooltip shows after its hover delay", ui.activeTooltip != null);

		assertTrue(actor.onPointerPress(8, 8));
		assertTrue(box.isPressed());
		assertEquals("[click]", ui.sounds.toString());
		ui.update(actor, 299);
		assertTrue("held for its latch time", box.isPressed());
		ui.update(actor, 1);
		assertFalse("then let go", box.isPressed());

		assertFalse("not a hotkey", key(KeyEvent.VK_Y, 'y'));
		assertTrue(key(KeyEvent.VK_X, 'x'));
		assertEquals("a hotkey clicks it", 2, ui.sounds.size());
		ui.update(actor, 300);
		assertTrue("enter is a hotkey by name", key(KeyEvent.VK_ENTER, '\n'));
		assertEquals(3, ui.sounds.size());

		actor.onPointerMove(50, 50);
		ui.update(actor, 300);
		assertFalse(box.isHovered());
		assertNull("the tooltip goes with the pointer", ui.activeTooltip);
	}

	private static String image(CheckBox box) throws Exception {
		java.lang.reflect.Field view = CheckBox.class.getDeclaredField("view");
		view.setAccessible(true);
		java.lang.reflect.Field key = AnimatedSprite.class.getDeclaredField("modelKey");
		key.setAccessible(true);
		return String.valueOf(key.get(view.get(box)));
	}

	@Test
	public void checkBoxFlipsWhenClickedShowsItsImageAndTellsItsListeners() throws Exception {
		CheckBox box = (CheckBox) actor.createWidget(UiStage.ref("check"));
		final ArrayList<String> told = new ArrayList<String>();
		box.addObserver(new Engine() {
			public void onSelectionChanged(CheckBox which, boolean selected) {
				told.add(String.valueOf(selected));
			}

			public void attachTo(NativeWidget widget) {
			}

			public void detachFrom(NativeWidget widget) {
			}

			public void unbind(NativeWidget widget) {
			}
		});
		assertEquals("a new listener is told the state", "[false]", told.toString());
		assertEquals("up", image(box));
		box.setChecked(true);
		assertTrue(box.isSelected());
		assertEquals("on", image(box));
		actor.onPointerMove(8, 8);
		assertEquals("hovered", "onDown", image(box));
		actor.onPointerPress(8, 8);
		assertFalse("a click flips it", box.isSelected());
		assertEquals("down", image(box));
		ui.update(actor, 300);
		assertEquals("[false, true, false]", told.toString());
	}
}
