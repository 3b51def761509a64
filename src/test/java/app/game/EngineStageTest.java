/*
 * Draws three frames of a started Engine and reads two fixed pixels of the renderer's default
 * canvas. One must be the board edge's light grey and the other the page layer's mid grey.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class EngineStageTest {

	@Test
	public void theStagesItemsAreDrawnOnThePageInTheWindow() throws InterruptedException {
		Engine engine = new Engine();
		engine.start(5L);
		try {
			for (int frame = 0; frame < 3; frame++) {
				engine.update(Engine.FRAME_TIME);
				engine.draw();
				// Each frame is followed by a sleep of one frame time, so every frame gets real
				// time to reach the canvas.
				Thread.sleep(Engine.FRAME_TIME);
			}
			BufferedImage screen = engine.renderer.getDefaultCanvas().getImage();
			// The expected values are full ARGB with an opaque alpha byte, because getRGB returns
			// alpha too.
			assertEquals("the edge of the stage's board (missing art) at 80, 60", 0xFFC0C0C0, screen.getRGB(80, 70));
			assertEquals("the page's layer below it", 0xFF808080, screen.getRGB(80, 110));
		} finally {
			engine.close();
		}
	}
}
