/*
 * Drives the real engine frame by frame through the game's data and reads the drawn canvas to
 * check the level scene. frame steps input, update, draw and an explicit render, then returns the
 * frame time so loops can add up simulated time. pixel reads one screen point without its alpha.
 * Each test starts the engine and runs frames until a time budget runs out or the level scene
 * leaves the GameManager, then checks what it sampled. The engine and the level key are released
 * after every test.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Canvas;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;

import engine.scene.SkipButton;
import neat.core.data.ResourceLoader;
import neat.crypt.ByteSource;

public class LevelSceneTest {

	private final Engine engine = new Engine();
	private final ByteSource level = ByteSource.of("level");

	@After
	public void close() {
		engine.close();
		level.delete();
	}

	private int frame() {
		engine.input();
		engine.update(Engine.FRAME_TIME);
		engine.draw();
		engine.renderer.renderFrame(); // each frame on screen, whatever the frame clock's delay
		return Engine.FRAME_TIME;
	}

	private int pixel(int x, int y) {
		BufferedImage shown = engine.renderer.getDefaultCanvas().getImage();
		// Masked to RGB so colours compare whatever the alpha, e.g. 0xFFDC3C3C becomes 0xDC3C3C.
		return shown.getRGB(x, y) & 0xFFFFFF;
	}

	@Test
	public void theLevelSceneOfTheDataShowsItsHintsRunsItsLevelCyclesItsEndColoursAndEnds() {
		engine.start(1);
		assertTrue(GameManager.get(level) instanceof LevelScene);
		frame();
		// Sampled after one frame; both the hint point and the line point are judged against this
		// colour.
		int background = pixel(400, 440);
		ByteSource stage = ByteSource.of("stage");
		ArrayList<Integer> hints = new ArrayList<Integer>();
		ArrayList<Integer> lineColours = new ArrayList<Integer>();
		int time = 0;
		int levelTime = 0;
		// Runs until the level scene leaves the manager, capped at 30000 ms of frame time so a
		// scene that never ends fails rather than hangs.
		while (GameManager.contains(level) && time < 30000) {
			time += frame();
			// levelTime keeps the last time the stage scene was found, so it ends up as how long
			// the stage lasted.
			if (engine.manager.findScene(stage) != null) {
				levelTime = time;
			}
			int hint = pixel(400, 200);
			// A hint colour is recorded only when it differs from the last one recorded. A fade
			// that holds a colour over many frames adds it once, and the order of distinct colours
			// is kept.
			if (hint != background && (hints.isEmpty() || hints.get(hints.size() - 1) != hint)) {
				hints.add(hint);
			}
			int line = pixel(400, 440);
			// Line colours are kept as distinct values only; the end effect must show more than 20
			// of them.
			if (line != background && !lineColours.contains(line)) {
				lineColours.add(line);
			}
		}
		stage.delete();
		assertFalse("the end message closes the scene", GameManager.contains(level));
		frame();
		assertEquals("its nodes are gone", background, pixel(400, 440));
		// The bound works out to 8000 + 6 * 400 = 10400 ms.
		assertTrue("the level runs its time and more, paused while hints fade", levelTime > 8000 + 6 * 400);
		assertTrue("each hint fades in to its colour", hints.contains(0xDC3C3C) && hints.contains(0x3CC850)
				&& hints.contains(0x466EE6));
		assertTrue(hints.indexOf(0xDC3C3C) < hints.indexOf(0x3CC850) && hints.indexOf(0x3CC850) < hints.indexOf(0x466EE6));
		assertTrue("the end effect cycles its colours", lineColours.size() > 20);
	}

	@Test
	public void aTapOnTheSkipButtonLeavesForTheExitTarget() throws InterruptedException {
		engine.start(1);
		// About a second of frames, so the skip button reaches SHOWN.
		for (int time = 0; time < 1000; time += frame()) {
		}
		assertEquals(SkipButton.SHOWN, SkipButton.state);
		// A press one pixel inside the button's top-left corner, with a throwaway AWT canvas as
		// the event's source.
		MouseEvent tap = new MouseEvent(new Canvas(), MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_MASK,
				SkipButton.left + 1, SkipButton.top + 1, 1, false);
		((neat.system.input.InputService) engine.getService(neat.system.input.InputService.ID)).put(tap);
		// Up to 50 frames for the tap to get through and the level to leave.
		for (int i = 0; i < 50 && GameManager.contains(level); i++) {
			Thread.sleep(Engine.FRAME_TIME); // the input service hands on events at most once a poll delay
			frame();
		}
		assertFalse(GameManager.contains(level));
		assertFalse("the display is off once the program leaves", engine.renderer.isEnabled());
	}

	@Test
	public void hintsWhoseNodeCannotBeMadeAreSkippedAndTheLevelPlaysOn() throws Exception {
		// A node id that names no node that can be made.
		assertTrue(playsOnWithHintNode("[nodeId=\"none\"]"));
	}

	@Test
	public void hintsWithoutANodePlayTheirTimesAndTheLevelPlaysOn() throws Exception {
		// An empty string drops the node id from the hint records altogether.
		assertTrue(playsOnWithHintNode(""));
	}

	/** Starts the program with the hints' node id replaced, plays three seconds: is the level still on? */
	private boolean playsOnWithHintNode(String nodeId) throws Exception {
		ByteSource game = ByteSource.of(Engine.START_DOCUMENT);
		// Read as ISO-8859-1, so each byte maps to one char and the edited text keeps its bytes.
		String text = new String(Files.readAllBytes(new File("src/main/resources/data/game.txt").toPath()), "ISO-8859-1");
		// Loads the edited text under the start document's key before the engine starts.
		ResourceLoader.getInstance().load(game, ByteSource.of(text.replace("[nodeId=\"hint\"]", nodeId)), game);
		try {
			engine.start(1);
			for (int time = 0; time < 3000; time += frame()) {
			}
			return GameManager.contains(level);
		} finally {
			// Flushed in finally so the edited document does not stay loaded for later tests.
			ResourceLoader.flush(game);
		}
	}
}
