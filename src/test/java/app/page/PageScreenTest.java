/*
 * Runs an Engine whose update, at frame 5, samples a pixel of the default canvas. It then pauses
 * and unpauses the page, reading the frame limiter's delay each time, and stores a value through
 * the game view. At frame 8 it shuts down. After run returns, the test checks that the saved state
 * file exists and contains the value.
 */
package app.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import app.game.Engine;
import app.game.GameView;
import neat.crypt.ByteSource;
import neat.system.timer.FrameLimiter;

public class PageScreenTest {

	/** the blank placeholder the title layer's missing art is drawn with */
	private static final int PLACEHOLDER_GREY = 0xFF808080;

	@Test
	public void programShowsItsPageEachFrameAndSavesTheGameStateWhenItEnds() throws Exception {
		File saved = new File(Engine.getUserFolder(), "state.txt");
		// The old saved file is removed, so the check below sees only what this run wrote.
		saved.delete();
		// The array holds the sampled pixel, the frame delay while paused and the frame delay
		// while running.
		final int[] seen = new int[3];
		Engine program = new Engine() {
			protected void update(int elapsed) {
				if (frameCount == 5) {
					seen[0] = renderer.getDefaultCanvas().getImage().getRGB(200, 150);
					page.setPaused(true, 0);
					// The delay is read straight after setPaused, with no frame in between.
					seen[1] = ((FrameLimiter) getService(FrameLimiter.ID)).getFrameDelay();
					page.setPaused(false, 0);
					seen[2] = ((FrameLimiter) getService(FrameLimiter.ID)).getFrameDelay();
					// The value "kept" under key "probe" must reach the saved file when the
					// program ends.
					GameView.getInstance().putValue(null, ByteSource.of("probe"), ByteSource.of("kept"));
				} else if (frameCount == 8) {
					shutdown();
				}
			}
		};
		program.run(1);
		assertEquals("the title layer the page asks for is drawn", PLACEHOLDER_GREY, seen[0]);
		assertEquals("frame delay while paused", 1, seen[1]);
		assertEquals("and while running", 10, seen[2]);
		assertTrue("the session saved the game state", saved.isFile());
		assertTrue("with what the game's view put in it", new String(Files.readAllBytes(saved.toPath())).contains("kept"));
		saved.delete();
	}
}
