/*
 * Drives the UI scene of a running UiProgram with pointer clicks, typed keys and frame steps, and
 * checks what each screen opened from the base's buttons leaves in the shared GameView. The base
 * buttons sit at x 50, from y 290 for settings down to y 490 for the hint, in steps of 50. Screens
 * are found through topSlot or findSlotOf, and private fields are read with WidgetTest.field.
 * end() ends the program after every test.
 */
package app.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import app.game.GameView;
import app.pool.LevelConfig;
import app.pool2.Context;
import app.scene.LayerBase;
import neat.core.data.ResourceLoader;
import neat.crypt.ByteSource;
import neat.crypt.ObjectList;
import neat.crypt.dump.Handle;
import neat.geom.Fixed;

/**
 * The settings, item chooser, playback, one-widget, spawner and hint screens
 * of the UI scene in the running program, opened by the base's buttons.
 */
public class SlotScreensTest {

	private final UiProgram program = new UiProgram();
	private final Scene2 ui = program.ui();
	private final GameView view = ui.getGameView();

	@After
	public void end() {
		program.end();
	}

	/**
	 * Reads the slider's value into a temporary Fixed and scales it to a whole percent, so 0.3
	 * gives 30. The Fixed is deleted before the level is returned.
	 */
	private int level(DraggablePanel slider) {
		Fixed value = Fixed.create();
		slider.applyOffset(value);
		int level = Math.round(value.toFloat() * 100);
		value.delete();
		return level;
	}

	@Test
	public void theSettingsScreenSavesItsSlidersAndTogglesToTheGameViewOnPlay() throws Exception {
		program.click(50, 290);
		GameFlow settings = (GameFlow) ui.topSlot();
		CheckBox demo = (CheckBox) WidgetTest.field(GameFlow.class, settings, "demoToggle");
		boolean wasDemo = view.isDemoMode();
		assertEquals("the toggles show the view's settings", wasDemo, demo.isChecked());
		// Three presses at 532,72 step the fill slider up, and 312,202 flips the demo toggle.
		// Neither change reaches the view until play at 495,420.
		for (int i = 0; i < 3; i++) {
			program.click(532, 72);
		}
		program.click(312, 202);
		DraggablePanel fill = (DraggablePanel) WidgetTest.field(GameFlow.class, settings, "fillSlider");
		assertEquals(!wasDemo, demo.isChecked());
		assertEquals("not kept before play", wasDemo, view.isDemoMode());
		program.click(495, 420);
		assertTrue(settings.isPlaying());
		assertEquals(level(fill), view.getFillLevel());
		assertTrue("three steps up", view.getFillLevel() >= 30 && view.isFillEnabled());
		assertEquals(!wasDemo, view.isDemoMode());
	}

	@Test
	public void theSettingsScreenPlayedWithoutMovingItsSliderKeepsTheFillLevel() {
		// The counter is set to 37 and the bit turned on first, so a play with the untouched
		// slider must leave the fill level at 37.
		view.setCounter(37);
		view.setBit(true);
		program.click(50, 290);
		program.click(495, 420);
		assertEquals(37, view.getFillLevel());
	}

	@Test
	public void theItemChooserStepsThroughItsItemsAndStartsWithTheChosenOneAndItsToggles() throws Exception {
		program.click(50, 340);
		BoardScreen chooser = (BoardScreen) ui.topSlot();
		boolean tutorial = view.isTutorialShown();
		int first = (Integer) WidgetTest.field(BoardScreen.class, chooser, "selectedIndex");
		// One step forward at 520,140, then two steps back at 280,140, with the pointer moved away
		// between the two back presses. The net single step back is why the expected name is at
		// (first + 2) % 3. 252,272 flips the tutorial toggle and 285,420 accepts.
		program.click(520, 140);
		program.click(280, 140);
		program.move(700, 580);
		program.click(280, 140);
		program.click(252, 272);
		program.click(285, 420);
		assertTrue(chooser.isAccepted());
		assertEquals("one back from the first shown", new String[] {"ship", "tank", "plane"}[(first + 2) % 3],
				view.getSavedName().toString());
		assertEquals(!tutorial, view.isTutorialShown());
	}

	@Test
	public void anItemChooserWithoutItemsIsSetUpWhileANameIsSaved() {
		// A saved map name is set first. A chooser record whose items are cleared must then still
		// yield a BoardScreen, and the record is deleted afterwards.
		view.setMapName(ByteSource.of("tank"));
		Handle ref = Handle.obtain();
		ref.group = ByteSource.of("ui");
		ref.name = ByteSource.of("chooser");
		LevelConfig record = (LevelConfig) ref.getData();
		record.key = ByteSource.of("bare");
		record.items = null;
		assertTrue(ui.createActor(record) instanceof BoardScreen);
		record.delete();
	}

	@Test
	public void aTypedCodeThatMatchesNothingSetsNothingAndACodeOfTheMenuOpensTheDialog() throws Exception {
		program.click(50, 340);
		BoardScreen chooser = (BoardScreen) ui.topSlot();
		// The unmatched code is kept as lastKey but starts no cool-down and opens no dialog. The
		// menu code that follows opens a Dialog2 on top.
		program.type("zzzz");
		assertEquals("zzzz", WidgetTest.field(BoardScreen.class, chooser, "lastKey").toString());
		assertEquals("no code: no cool-down", 0, WidgetTest.field(BoardScreen.class, chooser, "repeatCooldown"));
		assertNull(ui.findSlotOf(Dialog.class));
		program.type("menu");
		assertTrue(ui.topSlot() instanceof Dialog2);
		// Answering the dialog at 345,350 and running 20 frames returns the chooser to the top
		// with its input enabled again.
		program.click(345, 350);
		program.frames(20);
		assertTrue("answered: back to the chooser", ui.topSlot() == chooser && chooser.isInputEnabled());
	}

	@Test
	public void thePlaybackScreenKeepsItsModeOnWhileShownAndEndsByItsEndHandle() {
		program.click(50, 390);
		ScreenController playback = (ScreenController) ui.topSlot();
		// Indicator 3 is on while the playback screen is shown. Its end handle at 395,420 plus 20
		// frames removes the screen and turns the indicator off.
		assertTrue(view.isIndicatorOn(3));
		program.click(395, 420);
		program.frames(20);
		assertNull(ui.findSlotOf(ScreenController.class));
		assertFalse("the mode goes with the screen", view.isIndicatorOn(3));
	}

	@Test
	public void theOneWidgetScreenIsPressedByItsWidgetAndClosesWhenAnotherIsChosen() {
		program.click(50, 440);
		Button screen = (Button) ui.topSlot();
		assertFalse(screen.isPressed());
		// A typed newline presses the one-widget screen, and opening the settings then removes it
		// from the slots.
		program.type("\n");
		assertTrue(screen.isPressed());
		program.click(50, 290);
		assertNull(ui.findSlotOf(Button.class));
	}

	@Test
	public void theSpawnerSpraysEffectsEveryFewHundredMillisecondsAndForgetsThoseThatLeave() throws Exception {
		Handle ref = Handle.obtain();
		ref.group = ByteSource.of("ui");
		ref.name = ByteSource.of("spawner");
		// The spawner is loaded by handle instead of from a base button, and activated by hand.
		// Its bodyGroup list holds the keys of the sprays it has made.
		Monster spawner = (Monster) ui.loadActor(ref);
		spawner.setActive(true);
		ObjectList sprays = (ObjectList) WidgetTest.field(Monster.class, spawner, "bodyGroup");
		// 50 frames are expected to cover the first second of spraying.
		program.frames(50);
		assertTrue("at least one in the first second", sprays.size() >= 1);
		ByteSource first = ((ByteSource) sprays.get(0)).copy(); // the list's own key goes back to its pool
		assertTrue(Context.get().find(first) != null);
		// After 200 more frames the first spray has ended and its key must be gone from the list.
		// A click at 640,170 then finishes the spawner within two frames.
		program.frames(200);
		assertFalse("a spray that ended is taken out of the spawner's list", sprays.contains(first));
		program.click(640, 170);
		program.frames(2);
		assertTrue(spawner.isDone());
	}

	/**
	 * Reads a named button field of the hint, then that button's ActorView view layer, so the
	 * visibility checks look at the layer that is drawn.
	 */
	private LayerBase drawn(StateMachineWidget hint, String button) throws Exception {
		return (LayerBase) WidgetTest.field(ActorView.class, WidgetTest.field(StateMachineWidget.class, hint, button), "view");
	}

	@Test
	public void theHintPopupShowsOnlyThePageButtonOfItsPageAndSwapsItOnTurningAndGoesOnClosing() throws Exception {
		program.click(50, 490);
		StateMachineWidget hint = (StateMachineWidget) ui.findSlotOf(StateMachineWidget.class);
		// On the first page only the back button shows. Turning with 100,135 swaps it for the next
		// button, and 190,135 closes the popup, hiding the next button and the toggle.
		assertTrue(drawn(hint, "backButton").isVisible() && !drawn(hint, "nextButton").isVisible());
		program.click(100, 135);
		assertTrue(!drawn(hint, "backButton").isVisible() && drawn(hint, "nextButton").isVisible());
		program.click(190, 135);
		assertFalse("closed", drawn(hint, "nextButton").isVisible());
		assertFalse(((LayerBase) WidgetTest.field(CheckBox.class, WidgetTest.field(StateMachineWidget.class, hint, "toggleButton"), "view")).isVisible());
	}

	@Test
	public void theHintButtonOpensTheHintWhileTheAutoPlayersHintIsUp() {
		// 40 frames let the auto player's hint come up on its own before the hint button is
		// pressed.
		program.frames(40);
		Item shown = ui.findSlotOf(StateMachineWidget.class);
		program.click(50, 490);
		assertTrue(shown != null && ui.topSlot() instanceof StateMachineWidget);
	}

	@Test
	public void theHintPopupTurnsItsPagesPausesAndSpotlightsItsAreaAwayFromIt() throws Exception {
		program.click(50, 490);
		StateMachineWidget hint = (StateMachineWidget) ui.findSlotOf(StateMachineWidget.class);
		LayerBase page = (LayerBase) WidgetTest.field(StateMachineWidget.class, hint, "view");
		// 20 frames let the first page show. 100,135 turns to index 2 and 22,136 pauses the hint.
		program.frames(20);
		assertTrue(page.isVisible());
		program.click(100, 135);
		assertEquals("the second page", 2, WidgetTest.field(StateMachineWidget.class, hint, "index"));
		program.click(22, 136);
		assertTrue(hint.isPaused());

		spotlight(hint);
		assertTrue(hint.isShowing());
		assertTrue("the spotlight shows", ((LayerBase) WidgetTest.field(StateMachineWidget.class, hint, "overlayView")).isVisible());
		int x = (int) hint.getOffset().getX().longValue();
		int y = (int) hint.getOffset().getY().longValue();
		// The popup must be moved away from the spotlit area, so the place 120,60, which overlaps
		// that area, must not be kept.
		assertFalse("the popup is placed off the area (the first place overlaps it)", x == 120 && y == 60);
		// dismiss followed by 20 frames leaves the hint done.
		hint.dismiss();
		program.frames(20);
		assertTrue(hint.isDone());
	}

	@Test
	public void aHintWithoutAShadowImageShowsItsSpotlightOverItsArea() throws Exception {
		// The record gives an overlay and a front shade image but no shadow image, and the overlay
		// layer must still show over the area.
		StateMachineWidget hint = playHint("plainHint",
				"[overlayId=[group=\"ui\"][name=\"hintOverlay\"]][frontImage=[group=\"ui\"][name=\"hintShade\"]][alphaScale=0.6]");
		spotlight(hint);
		assertTrue(((LayerBase) WidgetTest.field(StateMachineWidget.class, hint, "overlayView")).isVisible());
	}

	@Test
	public void aHintWhoseHandDoesNotSpinShowsItsHandOnATile() throws Exception {
		StateMachineWidget hint = playHint("stillHint",
				"[leftImage=[group=\"ui\"][name=\"hintHandLeft\"]][rightImage=[group=\"ui\"][name=\"hintHandRight\"]][swipeDuration=60][spinSpeed=0]");
		// With tile A dirty and active and a hand that does not spin (spinSpeed 0), the swipe
		// layer must show after ten frames.
		Scene scene = Scene.create();
		scene.tileA = app.effect2.Tile.obtain();
		scene.tileA.dirty = true;
		scene.aActive = true;
		scene.complete = true;
		hint.setScene(scene);
		program.frames(10);
		assertTrue("the hand shows", ((LayerBase) WidgetTest.field(StateMachineWidget.class, hint, "swipeView")).isVisible());
	}

	/** Loads a hint record of that name, with the given fields beside its view, and plays it on top. */
	private StateMachineWidget playHint(String name, String fields) {
		// The record text names TimedEmitter, key hint, zIndex 0 and the hintView view, followed
		// by the given fields. The loader's return value is deleted at once, and the handle is
		// deleted after playing.
		ResourceLoader.getInstance().load(ByteSource.of("uiHint"), ByteSource.of("[" + name + "=[class=app.pool.TimedEmitter][key=\"hint\"][zIndex=0]"
				+ "[viewId=[group=\"ui\"][name=\"hintView\"]]" + fields + "]"), ByteSource.of(name)).delete();
		Handle ref = Handle.obtain();
		ref.group = ByteSource.of("uiHint");
		ref.name = ByteSource.of(name);
		ui.playSlot(ref);
		ref.delete();
		return (StateMachineWidget) ui.topSlot();
	}

	/** Sets the hint's scene on a centred area and lets it draw. */
	private void spotlight(StateMachineWidget hint) {
		// Sets a centred 100 by 100 area at 240,130, forces rendering and marks the scene
		// complete. Ten frames then let the hint react.
		Scene scene = Scene.create();
		scene.layout.setCentered(240, 130, 100, 100);
		scene.forceRender = true;
		scene.complete = true;
		hint.setScene(scene);
		program.frames(10);
	}
}
