/*
 * Runs a started Engine, counts the opaque pixels in a region of the stage, then starts a "spray"
 * emitter at (400, 300) and draws ten frames. The test passes if more pixels are painted than
 * before.
 */
package app.game;

import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.Test;

import app.effect.ButtonScreen;
import app.pool2.EmitterState;
import neat.crypt.ByteSource;
import neat.geom.linear.Matrix;
import neat.system.graphics.renderer.Canvas;

public class EngineEffectsTest {

	/** @return the pixels drawn on the stage above the spray's start */
	private static int painted(Engine engine) {
		BufferedImage drawn = ((Canvas) engine.stage.getSurface()).getImage();
		int painted = 0;
		// The region spans x 300 to 599 and y 100 to 259, which lies above the spray's start at y
		// 300.
		for (int y = 100; y < 260; y++) {
			for (int x = 300; x < 600; x++) {
				// A pixel counts as painted when its alpha byte, the top 8 bits of the ARGB value,
				// is not zero.
				painted += (drawn.getRGB(x, y) >>> 24) != 0 ? 1 : 0;
			}
		}
		return painted;
	}

	@Test
	public void anEffectStartedInTheRunningProgramIsDrawnMovingOnTheStage() {
		Engine engine = new Engine();
		engine.start(5L);
		try {
			// The loader is registered before the baseline draw, so both counts come from the same
			// setup.
			ButtonScreen.registerLoader();
			engine.draw();
			int before = painted(engine);
			EmitterState spray = engine.effects.builder(ByteSource.of("spray")).build();
			Matrix at = Matrix.obtain();
			// The spray's matrix is set to (400, 300, 0), and the matrix is deleted once setMatrix
			// has returned.
			at.set(400L, 300L, 0L);
			spray.setMatrix(at);
			at.delete();
			spray.start();
			for (int frame = 0; frame < 10; frame++) {
				engine.update(Engine.FRAME_TIME);
				engine.draw();
			}
			assertTrue("the sparks flew up into the stage", painted(engine) > before);
		} finally {
			engine.close();
		}
	}
}
