/*
 * Runs the level's board inside a headless LevelProgram and checks its scene, state machine, tile
 * moves, undo, saves, timers, steps, key and mouse input, awards, sound and drawing. A new program
 * is built before each test and closed after it, and each test reaches the board through that
 * program's board field. Time passes only through frames(n), which runs input, update and draw
 * once per frame of Engine.FRAME_TIME ms, so a wait of T ms is written as T / Engine.FRAME_TIME
 * frames. Tile fields are 24-character strings of four rows of six, read row by row, so tile 14 is
 * row 2, column 2 and tile 20 lies directly below it.
 */
package app.effect2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import app.Profile;
import app.game.Engine;
import app.game.GameView;
import app.game.SoundDevice;
import app.graphics.ControlAction;
import app.graphics.Label;
import app.graphics.StepState;
import neat.core.data.ResourceLoader;
import neat.crypt.ByteSource;
import neat.crypt.IntList;
import neat.crypt.ObjectList;
import neat.system.graphics.renderer.Canvas;
import neat.system.input.InputService;
import neat.system.input.PooledKeyEvent;

/**
 * The board as the program runs it: the start views of data/game.txt open it
 * from the level layout of data/level.txt, it plays the level of the player
 * (the slot record "0"), and the engine moves it on and hands it its input.
 */
public class BoardTest {

	/**
	 * The headless program for the current test; end() closes it.
	 */
	private LevelProgram engine;
	private Board board;

	@Before
	public void start() {
		// The constructor starts the program and looks up the "board" record, so board is usable
		// as soon as it returns.
		engine = new LevelProgram();
		board = engine.board;
	}

	@After
	public void close() {
		// JUnit runs this even when a test fails, so a failed test's engine is still closed before
		// the next test builds its own.
		engine.end();
	}

	/**
	 * The board's active field, a Clock, which the move tests load and press.
	 */
	private Clock field() {
		return board.getActiveEdit();
	}

	/** @return the selection text with the symbols of tiles a and b swapped */
	private static ByteSource swapped(String text, int a, int b) {
		// Works on a copy of the characters, so text itself is left unchanged; a and b must be
		// valid indices or the array access throws. For example, swapping 14 and 20 of "abcabc" +
		// "bcabca" + "aacdbc" + "cdabad" turns row 2 from "aacdbc" into "aaadbc".
		char[] chars = text.toCharArray();
		char first = chars[a];
		chars[a] = chars[b];
		chars[b] = first;
		return ByteSource.of(new String(chars));
	}

	@Test
	public void theProgramOpensTheBoardAndBuildsTheLevelsScene() {
		assertNotNull("the layout record makes the board", board);
		assertTrue("its scene style is loaded", board.hasPlan());
		assertNotNull(board.getEngine());
		// 24 is 4 × 6, the field size that every tile string in these tests assumes.
		assertEquals("four rows of six tiles", 24, board.getEditCount());
		// The expected 60 matches the 60000 ms that the timer tests run frames for.
		assertEquals("the level's timer lasts its duration", 60, board.getResultState().countSlots(Board.DURATION_KEY, 0, '1'));
		assertNotNull("a chain on the slot's path", board.getFrame(0));
		assertNotNull("a step on the slot", board.getStep(0));
		// The board is only expected to be running after these five frames have passed.
		engine.frames(5);
		assertTrue("it runs", board.isRunning());
	}

	@Test
	public void aRefreshedSceneKeepsTheCellsOfItsSlots() {
		// The check uses equals: after refreshScene, slot 0 must still give the same cell.
		Cell cell = board.getCell(0);
		assertNotNull(cell);
		board.refreshScene();
		assertEquals(cell, board.getCell(0));
	}

	@Test
	public void theStateMachineSetsWhatTheBoardAllows() {
		// Each setState is followed by the checks that state must meet; 40 and 10 are used here as
		// plain codes.
		board.setState(40);
		assertTrue(board.isBusy());
		assertFalse(board.canStart());
		assertFalse(board.isRunning());
		board.setState(Board.CODE_43);
		assertTrue("state 43 may always start", board.canStart());
		board.setState(10);
		assertTrue(board.isRunning() && board.isReadyToPlay());
		board.setState(Board.STATE_IDLE);
		// In STATE_IDLE, canRetry(true) must be false.
		assertFalse(board.canRetry(true));
	}

	@Test
	public void aMoveThatMakesARunStandsIsKeptAsASnapshotAndItsRunClears() {
		Clock clock = field();
		// tile 14 (row 2) and tile 20 below it swapped make "aaa" in row 2, the one run
		String field = "abcabc" + "bcabca" + "aacdbc" + "cdabad";
		// Loads the string as the field; the test expects it to be accepted, ready, and to leave a
		// move.
		assertTrue(clock.hasSelection(ByteSource.of(field)));
		assertTrue(clock.isReady());
		assertTrue("a move is left", clock.isValid());
		// With these arguments the test takes the list to be every tile in the string's order, so
		// entries 14 and 20 match string positions 14 and 20.
		ObjectList tiles = clock.querySnapshot(-1, (char) 0, 0, false, false, false);
		Tile first = (Tile) tiles.get(14);
		Tile second = (Tile) tiles.get(20);
		// Only the list is released, because the two Tile objects are still read for their
		// coordinates below.
		tiles.delete();
		// applyRange at the tile's x and y acts as the press. testRange on the next tile acts as
		// the release and returns whether a move was made.
		clock.applyRange((int) first.keyList.x.toLong(), (int) first.keyList.y.toLong());
		assertTrue("the pressed tile is selected", clock.isOpen());
		assertTrue("the release on the tile below makes the move",
				clock.testRange((int) second.keyList.x.toLong(), (int) second.keyList.y.toLong()));
		// getIndex counts the moves made, which is one after this swap.
		assertEquals(1, clock.getIndex());
		assertTrue("the run stands", clock.hasPending());
		assertEquals(1, clock.countResults(false, false, 0));
		// The count of 3 is the run of three a's at tiles 12, 13 and 14 after the swap.
		assertEquals(3, clock.getLastResult().getCount());
		ObjectList snapshots = clock.getSnapshots();
		// The first snapshot holds the field as it was before the swap.
		assertEquals("the field before the move", field, snapshots.get(0).toString());
		// destroyAll releases the snapshots, then delete releases the list itself.
		snapshots.destroyAll();
		snapshots.delete();
		// 300 / FRAME_TIME frames cover 300 ms, and the extra 20 frames add slack before the
		// refill is checked.
		engine.frames(300 / Engine.FRAME_TIME + 20);
		assertEquals("the run's tiles are filled again", 24, clock.countItems(true));
		// The list is sized to four counters before fillHits writes into it. The test reads
		// counter 0 for the a's.
		IntList hits = IntList.create();
		hits.setSize(4);
		clock.fillHits(hits);
		assertTrue("the a's cleared are counted", hits.get(0) >= 3);
		hits.delete();
	}

	/** Sets the field and presses tile 14, then tile 20 below it. */
	private static void moveTile14Down(Clock clock, String field) {
		// The result of hasSelection is ignored here, because each caller checks the state after
		// the move itself.
		clock.hasSelection(ByteSource.of(field));
		ObjectList tiles = clock.querySnapshot(-1, (char) 0, 0, false, false, false);
		Tile first = (Tile) tiles.get(14);
		Tile second = (Tile) tiles.get(20);
		tiles.delete();
		clock.applyRange((int) first.keyList.x.toLong(), (int) first.keyList.y.toLong());
		// Here the release is a second applyRange rather than testRange; the callers still expect
		// the move to be made and its run to stand.
		clock.applyRange((int) second.keyList.x.toLong(), (int) second.keyList.y.toLong());
	}

	@Test
	public void aMoveUndoneWhileItsRunStandsLeavesNoTileToClear() {
		Clock clock = field();
		String field = "abcabc" + "bcabca" + "aacdbc" + "cdabad";
		moveTile14Down(clock, field);
		assertTrue("the run stands", clock.hasPending());
		// The undo goes through the board, not the clock, and must restore the field as it was
		// before the move.
		board.onUndo();
		assertEquals("the field before the move", field, clock.getSelection().toString());
		// No entries may remain, so the undone run cannot be cleared at a later move.
		assertEquals("none of its tiles is left to clear at the next move", 0, clock.countEntries(true));
	}

	@Test
	public void aMoveWithoutARunIsTakenBack() {
		Clock clock = field();
		// Swapping tiles 0 and 1 of this field gives row 0 "bacdab"; no three equal symbols then
		// line up in a row or column, so no run forms.
		assertTrue(clock.hasSelection(ByteSource.of("abcdab" + "cdabcd" + "abcdab" + "cdabcd")));
		Tile first = (Tile) clock.querySnapshot(-1, (char) 0, 0, false, false, false).get(0);
		Tile second = (Tile) clock.querySnapshot(-1, (char) 0, 0, false, false, false).get(1);
		clock.applyRange((int) first.keyList.x.toLong(), (int) first.keyList.y.toLong());
		assertFalse(clock.testRange((int) second.keyList.x.toLong(), (int) second.keyList.y.toLong()));
		// Tile 0 still shows 'a' and the move count stays 0, so the failed swap was undone on the
		// tiles themselves.
		assertEquals('a', first.symbol);
		assertEquals(0, clock.getIndex());
	}

	@Test
	public void theGameInProgressIsSavedUnderTheProfileKeysAndResumed() {
		Clock clock = field();
		ByteSource field = ByteSource.of("abcdab" + "cdabcd" + "abcdab" + "cdabcd");
		clock.hasSelection(field);
		// Between load and trySave the field is overwritten. The assertion expects trySave to
		// bring back the field that stood when load was called.
		board.load(false, true);
		clock.hasSelection(ByteSource.of("dcbadc" + "badcba" + "dcbadc" + "badcba"));
		board.trySave();
		assertEquals("the kept field comes back", field.toString(), board.getActiveEdit().getSelection().toString());
	}

	@Test
	public void aChainsSavedStateComesBackOnItsOwnLineWhenTheLevelListsItsSlotsOutOfOrder() throws Exception {
		ByteSource level = ByteSource.of("level");
		// ISO-8859-1 maps each byte to one char, so the file text passes through replace unchanged
		// apart from the replaced part.
		String text = new String(Files.readAllBytes(new File("src/main/resources/data/level.txt").toPath()), "ISO-8859-1");
		// The replace puts an extra slot "p1,40,400,4444" ahead of p0 in the entries list, so the
		// level lists its slots out of order, and the altered text is loaded under the name
		// "level".
		ResourceLoader.getInstance().load(level, ByteSource.of(text.replace("[entries=\"p0,", "[entries=\"p1,40,400,4444;p0,")), level);
		try {
			board.loadScene();
			assertEquals("the first chain stands on line 1", 1, board.getFrame(0).getLineIndex());
			// Chain 0 is disabled before the save round trip, so that its stopped state can be
			// told apart when it comes back.
			board.getFrame(0).setEnabled(false);
			board.load(false, true);
			board.trySave();
			assertFalse("the chain of line 1 comes back stopped", board.getFrame(board.addFrameAt(1)).isActive());
			assertTrue(board.getFrame(board.addFrameAt(0)).isActive());
		} finally {
			// This sits in finally so that the altered "level" data is flushed even when an
			// assertion fails.
			ResourceLoader.flush(level);
		}
	}

	@Test
	public void theLevelTimerRunsOutAfterTheLevelsDuration() {
		assertFalse(board.isPrimaryDone());
		// 60000 ms of frames, plus 10 frames of slack.
		engine.frames(60000 / Engine.FRAME_TIME + 10);
		assertTrue(board.isPrimaryDone());
	}

	@Test
	public void aLevelTimerOfTwoSecondsRunsOut() {
		// Resolves the "timer" record of the level data, which configure reads.
		Label label = (Label) LevelProgram.levelRecord("timer");
		EffectController timer = EffectController.obtain(board);
		timer.configure(label);
		label.delete();
		// The 2000 ms set here replaces the record's duration. The timer is unfinished at 1000 ms
		// and finished at exactly 2000 ms, so the end is reached on the last millisecond.
		timer.setDuration(2000);
		timer.start();
		timer.advance(1000);
		assertFalse(timer.isFinished());
		timer.advance(1000);
		assertTrue(timer.isFinished());
		timer.delete();
	}

	@Test
	public void aLevelFinishedLetsTheNextLevelStart() {
		// This waits 60 frames past the minute rather than 10, because here the level itself must
		// be over, not only its timer.
		engine.frames(60000 / Engine.FRAME_TIME + 60);
		assertFalse("the level is over", board.isRunning());
		// startLevel returns true when the next level starts.
		assertTrue("the next level starts", board.startLevel());
		assertTrue(board.isRunning());
	}

	@Test
	public void aStepStartedWaitsForItsChargeAndSavesItsState() {
		Encounter step = board.getStep(0);
		// Ten frames after start are not enough for the step to complete.
		step.start();
		engine.frames(10);
		assertFalse(step.isComplete());
		neat.crypt.ReportBuilder report = neat.crypt.ReportBuilder.obtain();
		step.saveState(report);
		// After start, the saved text begins with ",1,", which is state 1 followed by the next
		// field.
		assertTrue("state, time and progress, each after a comma", report.build().toString().startsWith(",1,"));
	}

	@Test
	public void aStepLoadedAgainReleasesTheSlotsOfItsFirstLayer() {
		// Builds a StepState from inline record text whose single layer entry names the "flash"
		// effect of group "bingo".
		StepState state = (StepState) ResourceLoader.getInstance().load(ByteSource.of("flashStep"), ByteSource.of("[step=[class=app.graphics.StepState]"
				+ "[layerEntries=[class=neat.crypt.dump.DumpList][flash=[class=app.effect2.data.LayerEntry][effect=[group=\"bingo\"][name=\"flash\"]]]]]"),
				ByteSource.of("step"));
		Encounter step = board.getStep(0);
		// Counts the ColorSlot objects out of their pool before either load.
		int slots = LevelProgram.outOfPool("app.effect2.ColorSlot");
		step.load(state);
		step.load(state);
		// Two loads of the same state may leave only one more slot out, so the second load must
		// release the slot of the first.
		assertEquals("one slot, the one of the last load", slots + 1, LevelProgram.outOfPool("app.effect2.ColorSlot"));
	}

	@Test
	public void aStepWhoseFirstLayerEntryHasNoEffectLoadsAndStarts() {
		// The layer entry here has no effect set at all.
		StepState state = (StepState) ResourceLoader.getInstance().load(ByteSource.of("plainStep"), ByteSource.of("[step=[class=app.graphics.StepState]"
				+ "[layerEntries=[class=neat.crypt.dump.DumpList][plain=[class=app.effect2.data.LayerEntry]]]]"), ByteSource.of("step"));
		Encounter step = board.getStep(0);
		step.load(state);
		step.start();
		engine.frames(10);
		assertFalse(step.isComplete());
	}

	@Test
	public void aStepWhoseOtherLayersEntriesHaveNoEffectOrRangeLoadsStartsAndFinishes() {
		// Two node entries, one with only maxValue 100 and one bare, plus a frame entry with
		// nothing set.
		StepState state = (StepState) ResourceLoader.getInstance().load(ByteSource.of("plainSteps"), ByteSource.of("[step=[class=app.graphics.StepState]"
				+ "[nodeEntries=[class=neat.crypt.dump.DumpList][plain=[class=app.effect2.data.NodeEntry][maxValue=[value=100]]]"
				+ "[bare=[class=app.effect2.data.NodeEntry]]]"
				+ "[frameEntries=[class=neat.crypt.dump.DumpList][plain=[class=app.effect2.data.FrameEntry]]]]"), ByteSource.of("step"));
		Encounter step = board.getStep(0);
		step.load(state);
		// finishFrame is called both before start and while running. Neither call may throw or
		// complete the step.
		step.finishFrame();
		step.start();
		engine.frames(10);
		step.finishFrame();
		assertFalse(step.isComplete());
		// There is no assertion after this point; the test passes if finishing and ten more frames
		// throw nothing.
		step.finish();
		engine.frames(10);
	}

	@Test
	public void theHiddenKeyArmsTheBonusOnlyWhileListening() {
		// A Shift-X press: key code 88 is KeyEvent.VK_X, with keyChar 'X'.
		PooledKeyEvent x = PooledKeyEvent.obtain(new java.awt.event.KeyEvent(new java.awt.Canvas(), java.awt.event.KeyEvent.KEY_PRESSED, 0L,
				java.awt.event.InputEvent.SHIFT_DOWN_MASK, 88, 'X'));
		// With no direction held, the key must leave the flags unset.
		board.onKeyDown(x);
		assertFalse(board.isAllFlagsSet());
		// With down, up and left held, the same key press must set all the flags.
		board.setDownHeld(true);
		board.setUpHeld(true);
		board.setLeftHeld(true);
		board.onKeyDown(x);
		assertTrue(board.isAllFlagsSet());
		x.delete();
	}

	@Test
	public void shufflesComeFromTheBoardsRandomNumbers() {
		ObjectList items = ObjectList.obtain();
		// The ten distinct values 0 to 9, which sum to 45.
		for (int i = 0; i < 10; i++) {
			items.add(Integer.valueOf(i));
		}
		board.shuffleItems(items);
		int moved = 0;
		int sum = 0;
		for (int i = 0; i < 10; i++) {
			int value = ((Integer) items.get(i)).intValue();
			// Counts the positions whose value differs from their index.
			moved += value == i ? 0 : 1;
			sum += value;
		}
		assertEquals("the same items", 45, sum);
		// The sum checks that the items are kept, and moved > 0 checks that the order changed.
		assertTrue("in another order", moved > 0);
		items.delete();
	}

	/** @return a press of the first mouse button at the centre of the tile */
	private static java.awt.event.MouseEvent press(Tile tile) {
		// A single left-button click with no popup trigger, placed at the tile's keyList x and y.
		return new java.awt.event.MouseEvent(new java.awt.Canvas(), java.awt.event.MouseEvent.MOUSE_PRESSED, 0L,
				java.awt.event.InputEvent.BUTTON1_MASK, (int) tile.keyList.x.toLong(), (int) tile.keyList.y.toLong(), 1, false);
	}

	@Test
	public void twoTilesPressedWithTheMouseAreSwappedByTheBoardAndNotOnceTheLevelIsOver() throws InterruptedException {
		Clock clock = field();
		clock.hasSelection(ByteSource.of("abcabc" + "bcabca" + "aacdbc" + "cdabad"));
		ObjectList tiles = clock.querySnapshot(-1, (char) 0, 0, false, false, false);
		// The presses are fed through the engine's InputService, as real window events would be.
		InputService input = (InputService) engine.getService(InputService.ID);
		input.put(press((Tile) tiles.get(14)));
		input.put(press((Tile) tiles.get(20)));
		// The loop tries up to 20 frames and stops as soon as the move lands, so a slow poll does
		// not fail the test.
		for (int i = 0; i < 20 && clock.getIndex() == 0; i++) {
			Thread.sleep(Engine.FRAME_TIME); // the input service hands on its events at most once a poll delay
			engine.frames(1);
		}
		assertEquals("the window's presses made the move", 1, clock.getIndex());
		engine.frames(60000 / Engine.FRAME_TIME + 60); // it ends once no element of the chain is just coming in
		assertFalse("the level is over", board.isRunning());
		// The same layout is loaded again, so the same two presses would make a move if the board
		// still took input.
		clock.hasSelection(ByteSource.of("abcabc" + "bcabca" + "aacdbc" + "cdabad"));
		input.put(press((Tile) tiles.get(14)));
		input.put(press((Tile) tiles.get(20)));
		// This always runs all 10 frames, because nothing is expected to happen that would end the
		// wait early.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(Engine.FRAME_TIME);
			engine.frames(1);
		}
		assertEquals("no move after the end", 1, clock.getIndex());
		tiles.delete();
	}

	@Test
	public void aPlayersRunCountsItsRunsAndTheLevelsEndGrantsItsAwards() {
		// GameView is a singleton. The test sets the map name and progress here and resets them at
		// the end so that later tests start from the same state.
		GameView game = GameView.getInstance();
		game.setMapName(ByteSource.of("runner"));
		game.setDemoMode(false); // awards are won outside the demo mode only
		game.resetProgress();
		Profile profile = board.getProfile();
		// The award flags are cleared first so that the expected masks are exact.
		profile.setAwardFlags(0);
		Clock clock = field();
		// tile 14 and the a below it swapped make a run of five a's in row 2
		moveTile14Down(clock, "cdcdcd" + "dcdcdc" + "aabaac" + "cdadcd");
		assertTrue(board.getChainCount() >= 1);
		// 0x10 is the flag this test expects for the run of five.
		assertEquals("a run of five wins its award at once", 0x10, profile.getAwardFlags());
		engine.frames(60000 / Engine.FRAME_TIME + 60);
		// When the level ends, 2 and 0x40 join 0x10, giving 0x52.
		assertEquals("the first clear, in under a minute", 0x10 | 2 | 0x40, profile.getAwardFlags());
		assertTrue(game.hasLevelDone());
		game.resetProgress();
		game.setMapName(GameView.NONE);
	}

	@Test
	public void theStylesAmbientVoiceSwellsInHoldsAndFadesOut() {
		ByteSource voice = ByteSource.of("hum");
		SoundDevice device = GameView.getInstance().getSoundPlayer();
		// 500 ms of frames.
		engine.frames(500 / Engine.FRAME_TIME);
		float rising = device.getVolume(voice);
		assertTrue("half way through its attack", rising > 0.0f && rising < 0.6f);
		// Another 1500 ms, 2000 ms in total.
		engine.frames(1500 / Engine.FRAME_TIME);
		assertTrue("held at the voice's range", device.getVolume(voice) >= 0.5f);
		// Another 3000 ms, 5000 ms in total.
		engine.frames(3000 / Engine.FRAME_TIME);
		assertFalse("its decay ends it", device.isPlaying(voice));
		voice.delete();
	}

	@Test
	public void anAmbientVoiceWithoutASweepDelaySwellsIn() {
		// Inline records for an action that targets "ambient" with the "hush" settings: enabled, a
		// 1000 ms attack and the voice "hum", with no sweep delay set.
		ControlAction action = (ControlAction) ResourceLoader.getInstance().load(ByteSource.of("still"), ByteSource.of(
				"[action=[class=app.graphics.ControlAction][target=\"ambient\"][settings=[name=\"hush\"]]]"
				+ "[hush=[class=app.graphics.ControlConfig][enabled=true][attack=1000][primaryVoice=\"hum\"]]"), ByteSource.of("action"));
		EnvelopeEffect envelope = EnvelopeEffect.obtain(board);
		envelope.configure(action);
		action.delete();
		envelope.trigger();
		// One frame's tick must be enough for the attack to begin playing.
		envelope.tick(Engine.FRAME_TIME);
		ByteSource voice = ByteSource.of("hum");
		assertTrue("its attack has begun", GameView.getInstance().getSoundPlayer().isPlaying(voice));
		voice.delete();
		envelope.delete();
	}

	@Test
	public void theLevelsMonstersWalkTheirMazeToTheirTrack() {
		// The canvas image is read directly; each getRGB call reads the 200 × 120 region at (100,
		// 200) with a stride of 200.
		BufferedImage drawn = ((Canvas) board.getEngine().getSurface()).getImage();
		engine.frames(1);
		// The first reading comes after one frame, once a picture has been drawn.
		int[] maze = drawn.getRGB(100, 200, 200, 120, null, 0, 200);
		engine.frames(5000 / Engine.FRAME_TIME);
		// After 5000 ms the region's pixels must differ from the first reading.
		assertFalse("they move on their grid", Arrays.equals(maze, drawn.getRGB(100, 200, 200, 120, null, 0, 200)));
		ByteSource track = ByteSource.of("track0");
		assertTrue("their track plays", GameView.getInstance().getSoundPlayer().isPlaying(track));
		track.delete();
	}
}
