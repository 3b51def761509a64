/*
 * Tests single widgets built from UiStage records on one actor. It covers button hover, press,
 * latch, tooltip and hotkeys; check box state and images; actor view clips, colour and scale; a
 * timed node's path; a state node; and the text field's editing keys. Each test gets a fresh stage
 * and actor, and stop() recycles the actor before closing the stage. The point 8,8 lies on the
 * widget and 50,50 lies off it, and ui.update advances the stage by the given milliseconds.
 */
package app.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Canvas;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import app.scene.AnimatedSprite;
import app.scene.LayerBase;
import neat.geom.linear.Vector3;
import neat.geom.transform.Transform;
import neat.system.input.PooledKeyEvent;

public class WidgetTest {

	private UiStage ui;
	private Actor actor;

	@Before
	public void start() throws Exception {
		ui = new UiStage();
		actor = ui.newActor();
	}

	@After
	public void stop() {
		actor.recycle();
		ui.close();
	}

	/**
	 * Wraps an AWT key press on a throwaway Canvas in a PooledKeyEvent and passes it to the actor.
	 * The event is deleted, and the method returns whether the actor took the key.
	 */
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
		// 100 ms of hover brings the tooltip up.
		ui.update(actor, 100);
		assertTrue("the tooltip shows after its hover delay", ui.activeTooltip != null);

		assertTrue(actor.onPointerPress(8, 8));
		assertTrue(box.isPressed());
		assertEquals("[click]", ui.sounds.toString());
		// A press holds for 300 ms: still pressed after 299, released after one more.
		ui.update(actor, 299);
		assertTrue("held for its latch time", box.isPressed());
		ui.update(actor, 1);
		assertFalse("then let go", box.isPressed());

		assertFalse("not a hotkey", key(KeyEvent.VK_Y, 'y'));
		assertTrue(key(KeyEvent.VK_X, 'x'));
		assertEquals("a hotkey clicks it", 2, ui.sounds.size());
		// 300 ms lets the x press's latch end before enter is pressed, so enter gives a third
		// click.
		ui.update(actor, 300);
		assertTrue("enter is a hotkey by name", key(KeyEvent.VK_ENTER, '\n'));
		assertEquals(3, ui.sounds.size());

		actor.onPointerMove(50, 50);
		ui.update(actor, 300);
		assertFalse(box.isHovered());
		assertNull("the tooltip goes with the pointer", ui.activeTooltip);

		actor.onPointerMove(8, 8);
		ui.update(actor, 100);
		// Disabling the button while it is hovered drops both the hover and the tooltip within the
		// next 1 ms update.
		box.setEnabled(false);
		ui.update(actor, 1);
		assertFalse("a disabled button is not hovered", box.isHovered());
		assertNull("nor shows its tooltip", ui.activeTooltip);
	}

	@Test
	public void aDeactivatedButtonTakesNoPointer() {
		CheckBox box = (CheckBox) actor.createWidget(UiStage.ref("check"));
		box.deactivate();
		assertFalse(actor.onPointerMove(8, 8));
		assertFalse(box.isHovered());
	}

	/**
	 * getDeclaredField sees only fields declared by the given class itself, so callers pass the
	 * class that declares the field, not the object's subclass. setAccessible opens private
	 * fields.
	 */
	static Object field(Class type, Object of, String name) throws Exception {
		java.lang.reflect.Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(of);
	}

	/**
	 * Reads the widget's own view field, then that sprite's modelKey. String.valueOf turns a
	 * missing key into "null".
	 */
	private static String image(NativeWidget widget) throws Exception {
		return String.valueOf(field(AnimatedSprite.class, field(widget.getClass(), widget, "view"), "modelKey"));
	}

	/**
	 * Prints a vector's x and y as whole numbers, for example "30,60".
	 */
	private static String at(Vector3 place) {
		return place.x.toLong() + "," + place.y.toLong();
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
		// Adding the observer reports the current state at once, so the list starts with false
		// before any change.
		assertEquals("a new listener is told the state", "[false]", told.toString());
		assertEquals("up", image(box));
		box.setChecked(true);
		assertTrue(box.isSelected());
		assertEquals("on", image(box));
		actor.onPointerMove(8, 8);
		// The check state and the pointer combine: checked and hovered shows onDown, and once the
		// click flips it off, pressed shows down.
		assertEquals("hovered", "onDown", image(box));
		actor.onPointerPress(8, 8);
		assertFalse("a click flips it", box.isSelected());
		assertEquals("down", image(box));
		ui.update(actor, 300);
		// The three reports come from adding the observer, from setChecked(true) and from the
		// click.
		assertEquals("[false, true, false]", told.toString());
	}

	@Test
	public void actorViewPlaysTheClipOfItsState() throws Exception {
		ActorView view = (ActorView) actor.createWidget(UiStage.ref("figure"));
		assertEquals("idle", "down", image(view));
		actor.onPointerMove(8, 8);
		assertEquals("hovered", "on", image(view));
		actor.onPointerPress(8, 8);
		assertEquals("pressed", "onDown", image(view));
		actor.onPointerMove(50, 50);
		assertEquals("idle again", "down", image(view));
	}

	@Test
	public void actorViewTakesANewOverrideColor() {
		ActorView view = (ActorView) actor.createWidget(UiStage.ref("figure"));
		Transform color = Transform.create().setPosition(3, 4);
		view.setOverrideColor(color);
		assertEquals("3,4", at(view.getOverrideColor()));
		color.delete();
	}

	@Test
	public void actorViewWithoutALayerTakesANewScale() {
		ActorView view = (ActorView) actor.createWidget(UiStage.ref("plainFigure"));
		view.setScaleX(2);
		assertEquals(2f, view.getCombinedScale(), 0f);
	}

	@Test
	public void timedNodeMovesItsLayerAlongItsPathWhileHovered() throws Exception {
		TimedNode node = (TimedNode) actor.createWidget(UiStage.ref("path"));
		LayerBase layer = (LayerBase) field(TimedNode.class, node, "viewA");
		// Worked path: while hovered, the layer moves from 30,60 to 10,20 over 2000 ms and is half
		// way at 1000. Once unhovered, it returns in 1200 ms and is half way at 600.
		assertEquals("at rest at the path's end", "30,60", at(layer.getTransform()));
		actor.onPointerMove(8, 8);
		ui.update(actor, 1000);
		assertEquals("half way in 1000 of 2000 ms", "20,40", at(layer.getTransform()));
		ui.update(actor, 1000);
		assertEquals("10,20", at(layer.getTransform()));
		actor.onPointerMove(50, 50);
		ui.update(actor, 600);
		assertEquals("back half way in 600 of 1200 ms", "20,40", at(layer.getTransform()));
		ui.update(actor, 600);
		assertEquals("30,60", at(layer.getTransform()));

		Transform offset = Transform.create();
		// Called with 3, the offset gets 33,64, which is the layer's place 30,60 plus the path's
		// second point.
		assertTrue(node.applyTransform(offset, 3));
		assertEquals("the layer's place and the second point", "33,64", at(offset));
		offset.delete();
	}

	@Test
	public void stateNodeIsDoneWhenItsWidgetIsPressed() {
		StateNode node = StateNode.obtain(ui);
		// The record is taken from the node reference and deleted once init has read it.
		app.pool.ChildMessage record = (app.pool.ChildMessage) UiStage.ref("node").getData();
		node.init(record, null);
		record.delete();
		node.setActive(true);
		node.initialize();
		// A full FADE_TIME of update runs before the node is asked to take the pointer.
		ui.update(node, Item.FADE_TIME);
		assertTrue(node.onPointerMove(8, 8));
		assertFalse(node.isDone());
		node.onPointerPress(8, 8);
		assertTrue(node.isDone());
		node.recycle();
	}

	/**
	 * Sends one key and returns what the field then shows, cursor included.
	 */
	private String typed(TextEditor field, int code, char c) {
		key(code, c);
		return field.displayedText().toString();
	}

	@Test
	public void textFieldBlinksItsCursorEditsByKeysAndTakesOnlyItsCharacters() {
		TextEditor field = (TextEditor) actor.createWidget(UiStage.ref("field"));
		actor.onPointerMove(8, 8);
		actor.onPointerPress(8, 8);
		assertEquals("a click starts editing", "|", field.displayedText().toString());
		// After 400 ms the cursor mark "|" gives way to a no-break space.
		ui.update(actor, 400);
		assertEquals("the cursor blinks", "\u00a0", field.displayedText().toString());
		// Letters are kept in lower case and digits are kept, but a period is dropped. Left, home
		// and end move the cursor, while backspace and delete remove the character before or after
		// it.
		assertEquals("a letter, lower case", "a|", typed(field, KeyEvent.VK_A, 'A'));
		assertEquals("a1|", typed(field, KeyEvent.VK_1, '1'));
		assertEquals("not a punctuation mark", "a1|", typed(field, KeyEvent.VK_PERIOD, '.'));
		assertEquals("a|1", typed(field, KeyEvent.VK_LEFT, (char) 0));
		assertEquals("ab|1", typed(field, KeyEvent.VK_B, 'b'));
		assertEquals("a|1", typed(field, KeyEvent.VK_BACK_SPACE, '\b'));
		assertEquals("|a1", typed(field, KeyEvent.VK_HOME, (char) 0));
		assertEquals("|1", typed(field, KeyEvent.VK_DELETE, (char) 127));
		typed(field, KeyEvent.VK_END, (char) 0);
		typed(field, KeyEvent.VK_X, 'x');
		typed(field, KeyEvent.VK_Y, 'y');
		// The field holds at most four characters, so z fills it and w is refused.
		assertEquals("no more than its length", "1xyz|", typed(field, KeyEvent.VK_Z, 'z'));
		assertEquals("1xyz|", typed(field, KeyEvent.VK_W, 'w'));
		assertEquals("enter keeps the text", "1xyz", typed(field, KeyEvent.VK_ENTER, '\n'));
		assertEquals("1xyz", field.getText().toString());

		// A new press restarts editing. After a backspace, escape restores the committed "1xyz".
		actor.onPointerPress(8, 8);
		typed(field, KeyEvent.VK_BACK_SPACE, '\b');
		assertEquals("escape gives the old text back", "1xyz", typed(field, KeyEvent.VK_ESCAPE, (char) 27));
	}

	@Test
	public void textFieldEscapeDropsTheEditsFromItsText() {
		TextEditor field = (TextEditor) actor.createWidget(UiStage.ref("field"));
		actor.onPointerMove(8, 8);
		actor.onPointerPress(8, 8);
		typed(field, KeyEvent.VK_A, 'a');
		typed(field, KeyEvent.VK_ESCAPE, (char) 27);
		assertEquals("", field.getText().toString());
	}
}
