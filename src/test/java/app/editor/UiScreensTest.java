/*
 * Checks each screen of the UI scene in a running headless program, reaching it by clicking its
 * button in the base's column at x=50 and then clicking or typing at fixed screen points. A new
 * program is made for each test by the field initialisers and closed in end. Private state the
 * screens expose no getter for is read by reflection through WidgetTest.field. The frames(20)
 * calls after a picker or dialog closes give the closing time to pass before the next click.
 */
package app.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import app.scene.LayerBase;
import app.scene.TextBlock;
import neat.crypt.ByteSource;
import neat.crypt.ObjectArray;
import neat.geom.Fixed;

/** The screens of the UI scene in the running program, reached from its base by the mouse. */
public class UiScreensTest {

	private final UiProgram program = new UiProgram();
	private final Scene2 ui = program.ui();

	@After
	public void end() {
		program.end();
	}

	@Test
	public void theMenuShowsTheLevelTextAndItsButtonsSetItsState() {
		program.frames(20);
		program.click(50, 40);
		MenuScreen menu = (MenuScreen) ui.topSlot();
		menu.setLevel(2);
		// At level 2 the menu's first layer shows the level text.
		assertEquals("intro 2 alt tail", ((TextBlock) menu.findLayer(0)).getLabel().toString());
		program.click(150, 520);
		assertTrue("play", menu.isReady());
		program.click(600, 520);
		assertTrue("exit", menu.isLost());
		menu.setLevel(0);
		// At level 0 the same layer shows a different label.
		assertEquals("mute", ((TextBlock) menu.findLayer(0)).getLabel().toString());
		program.click(150, 520);
		// At level 0 the play button leaves the menu lost rather than ready.
		assertTrue("play is off at level 0", menu.isLost());
		program.click(330, 520);
		assertTrue("help", menu.isRunningState());
	}

	/**
	 * Reads the panel's private slots list; gives null when a slot shows no text, which tells an
	 * unset slot from an empty name.
	 */
	private String name(SelectionPanel panel, int index) throws Exception {
		ObjectArray slots = (ObjectArray) WidgetTest.field(SelectionPanel.class, panel, "slots");
		InputEvent slot = (InputEvent) slots.get(index);
		return slot.displayedText() == null ? null : slot.displayedText().toString();
	}

	@Test
	public void theNameListAddsEditsAndDeletesNamesAndRefusesAnEmptyOne() throws Exception {
		program.click(50, 90);
		SelectionPanel panel = (SelectionPanel) ui.topSlot();
		// The add button at 205,440 opens the picker; 345,350 is its confirm button.
		program.click(205, 440);
		Picker picker = (Picker) ui.topSlot();
		program.click(345, 350);
		assertTrue("an empty name is refused: the picker closes", picker.isClosing());
		assertEquals("", name(panel, 0));
		program.frames(20);
		program.click(205, 440);
		program.type("ann");
		// Goes two private fields deep: the picker's field, then that field's textLayer.
		LayerBase typed = (LayerBase) WidgetTest.field(InputEvent.class, WidgetTest.field(FieldView.class, picker, "field"), "textLayer");
		assertTrue("the typed name shows", typed.isVisible());
		program.click(345, 350);
		assertEquals("ann", name(panel, 0));
		assertTrue(picker.isClosing());
		program.frames(20);

		program.click(405, 440);
		assertTrue("edit opens the picker again", ui.topSlot() instanceof Picker);
		// Three backspaces, one for each letter of ann, then the new name.
		program.type("\b\b\bbob");
		program.click(345, 350);
		assertEquals("bob", name(panel, 0));
		program.frames(20);

		program.click(305, 440);
		assertTrue("delete asks", ui.topSlot() instanceof Dialog);
		// Confirming the delete dialog empties the first slot again.
		program.click(345, 350);
		assertEquals("", name(panel, 0));
		// 605,440 is the panel's done button.
		program.click(605, 440);
		assertTrue(panel.isDone());
	}

	@Test
	public void theButtonViewTakesTheStateOfItsPressedArea() {
		program.click(50, 140);
		ButtonView view = (ButtonView) ui.topSlot();
		// The view's three areas lie at x 260, 400 and 540 on the row y=290, each giving the view
		// its own state.
		program.click(260, 290);
		assertEquals("normal", view.getSprite().toString());
		program.click(400, 290);
		assertEquals("pressed", view.getSprite().toString());
		program.click(540, 290);
		assertTrue(view.isHovered());
		assertNull(view.getSprite());
	}

	@Test
	public void theFadeViewFadesItsImageInOverAnAreaAndOutWhenThePointerLeaves() throws Exception {
		program.click(50, 190);
		FadeView view = (FadeView) ui.topSlot();
		LayerBase image = (LayerBase) WidgetTest.field(FadeView.class, view, "sprite");
		// A move ends with a single frame, so the image is only part way faded in.
		program.move(195, 430);
		float alpha = (Float) WidgetTest.field(FadeView.class, view, "fadeAlpha");
		assertTrue(image.isVisible() && alpha > 0 && alpha < 1);
		// Twenty-five more frames finish the fade in: alpha reaches exactly 1.
		program.frames(25);
		assertEquals(1f, (Float) WidgetTest.field(FadeView.class, view, "fadeAlpha"), 0f);
		program.move(700, 100);
		program.frames(15);
		assertFalse("faded out in 300 ms", image.isVisible());
		// 585,430 disables the view.
		program.click(585, 430);
		assertTrue(view.isDisabled());
	}

	@Test
	public void theBaseLoadsTheSpawnerAsAnActorBesideTheSlotsOnce() {
		program.frames(20);
		program.click(50, 40);
		// The spawner button lies in the menu at 50,540.
		program.click(50, 540);
		Actor spawner = ui.getGraphicByHandle(ByteSource.of("spawner"));
		assertTrue(spawner instanceof Monster && spawner.isActive());
		assertTrue("the slot stays", ui.topSlot() instanceof MenuScreen);
		program.move(200, 300);
		program.click(50, 540);
		// A second press must not load a new actor; the handle still finds the same one.
		assertSame("a second press leaves it", spawner, ui.getGraphicByHandle(ByteSource.of("spawner")));
		spawner.end();
		// Ending alone leaves the actor in the scene; the frames let the scene take it out.
		program.frames(3);
		assertNull("ended, it leaves the scene and stops its sprays", ui.getGraphicByHandle(ByteSource.of("spawner")));
	}

	@Test
	public void aPressOnASliderTrackOfTheSettingsScreenLeavesTheSliderWhereItWasPressed() throws Exception {
		program.click(50, 290);
		DraggablePanel fill = (DraggablePanel) WidgetTest.field(GameFlow.class, ui.topSlot(), "fillSlider");
		// 420 lies 100 pixels into the 200 pixel track from 320 to 520, so the slider must read
		// (420 - 320) / (520 - 320) = 0.5.
		program.click(420, 72);
		Fixed value = Fixed.create();
		fill.applyOffset(value);
		assertEquals("half way along the track 320..520, not dragged off by the same press", 0.5f, value.toFloat(), 0.01f);
		// The Fixed goes back to its pool after use.
		value.delete();
	}
}
