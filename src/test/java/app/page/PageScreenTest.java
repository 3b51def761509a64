package app.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import app.game.Engine;
import neat.system.timer.FrameLimiter;

public class PageScreenTest {

	/** the blank placeholder the title layer's missing art is drawn with */
	private static final int PLACEHOLDER_GREY = 0xFF808080;

	@Test
	public void programShowsItsPageEachFrameAndSavesTheGameStateWhenItEnds() {
		File saved = new File(Engine.getUserFolder(), "state.txt");
		saved.delete();
		final int[] seen = new int[3];
		Engine program = new Engine() {
			protected void update(int elapsed) {
				if (frameCount == 5) {
					seen[0] = renderer.getDefaultCanvas().getImage().getRGB(200, 150);
					page.setPaused(true, 0);
					seen[1] = ((FrameLimiter) getService(FrameLimiter.ID)).getFrameDelay();
					page.setPaused(false, 0);
					seen[2] = ((FrameLimiter) getService(FrameLimiter.ID)).getFrameDelay();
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
		saved.delete();
	}
}
