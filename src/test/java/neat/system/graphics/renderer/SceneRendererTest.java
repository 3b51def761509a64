/*
 * Renders small scenes on the software back end and reads pixels from the default canvas to check
 * redrawing of moved and released sprites, luma colour filters, layer covering and depth, and the
 * release of waiting threads when a frame ends. Each test builds its own renderer and deletes it
 * at the end. The background of an empty frame reads as opaque black.
 */
package neat.system.graphics.renderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.awt.image.BufferedImage;

import org.junit.Test;

import neat.geom.Fixed;
import neat.geom.Matrix4;
import neat.system.ServiceHost;
import neat.system.graphics.GraphicsContext;

public class SceneRendererTest {

	private static final int BLACK = 0xFF000000;
	private static final int RED = 0xFFFF0000;

	/** @return a renderer of 40x30 pixels on the software back end, ready to draw */
	private static SceneRenderer renderer() {
		// The steps must run in this order: the graphics context is set up and attached before the
		// renderer is made, and the viewport is set before prepare().
		GraphicsContext.initialize();
		GraphicsContext context = GraphicsContext.current();
		context.attach(null, 40, 30);
		SceneRenderer renderer = SceneRenderer.obtain(ServiceHost.obtain(), new RenderFactory(context, 40, 30));
		renderer.setViewport(Viewport.obtain(0, 0, 40, 30));
		renderer.prepare();
		return renderer;
	}

	/** @return a red 10x10 sprite shown at the top left of the back layer */
	private static RenderObject redSprite(SceneRenderer renderer) {
		Canvas red = renderer.createCanvas(10, 10);
		red.fillRect(0, 0, 10, 10, RED);
		RenderObject sprite = renderer.createObject();
		// A sprite is drawn only once it is on a layer and both active and visible.
		sprite.addLayer(renderer.getBackLayer());
		sprite.setImage(red);
		sprite.setActive(true);
		sprite.setVisible(true);
		return sprite;
	}

	@Test
	public void drawsWhatChangedOverItsLayerAndFiltersColours() {
		SceneRenderer renderer = renderer();
		Canvas red = renderer.createCanvas(10, 10);
		red.fillRect(0, 0, 10, 10, RED);
		RenderObject sprite = renderer.createObject();
		sprite.addLayer(renderer.getBackLayer());
		sprite.setImage(red);
		sprite.setPosition(5, 5);
		sprite.setActive(true);
		sprite.setVisible(true);
		renderer.renderFrame();
		BufferedImage frame = renderer.getDefaultCanvas().getImage();
		// At (5,5) the 10x10 sprite covers pixels 5 to 14, so (10,10) is red and (30,20) keeps the
		// background.
		assertEquals(RED, frame.getRGB(10, 10));
		assertEquals(BLACK, frame.getRGB(30, 20));

		// At (20,15) it covers 20 to 29 across and 15 to 24 down, so (25,20) turns red.
		sprite.setPosition(20, 15);
		renderer.renderFrame();
		assertEquals("the old place is cleared", BLACK, frame.getRGB(10, 10));
		assertEquals(RED, frame.getRGB(25, 20));

		Matrix4 luma = renderer.buildLuma(Fixed.of(0));
		// The canvas gets a luma paint, and the sprite is given the image again so the change is
		// drawn.
		red.setPaint(renderer.extractMatrix(luma));
		luma.delete();
		sprite.setImage(red);
		renderer.renderFrame();
		int pixel = frame.getRGB(25, 20);
		// By the common luma weights, pure red gives 255 * 0.299, about 76, in each channel,
		// checked to within 1.
		int grey = Math.round(255 * 0.299f);
		assertEquals("red as luma", grey, (pixel >> 16) & 255, 1);
		assertEquals(grey, (pixel >> 8) & 255, 1);
		assertEquals(grey, pixel & 255, 1);

		Canvas blue = renderer.createCanvas(10, 10);
		blue.fillRect(0, 0, 10, 10, 0xFF0000FF);
		luma = renderer.buildLuma(Fixed.of(0));
		blue.setPaint(renderer.extractMatrix(luma));
		luma.delete();
		sprite.setImage(blue);
		renderer.renderFrame();
		// Pure blue gives 255 * 0.114, about 29.
		assertEquals("blue as luma", Math.round(255 * 0.114f), frame.getRGB(25, 20) & 255, 1);
		renderer.delete();
	}

	@Test
	public void anOpaqueLayerHidesTheLayersBelowIt() {
		SceneRenderer renderer = renderer();
		RenderObject sprite = redSprite(renderer);
		Canvas blue = renderer.createCanvas(40, 30);
		blue.fillRect(0, 0, 40, 30, 0xFF0000FF);
		Config cover = renderer.createLayer();
		// A fully opaque 40x30 layer hides the red sprite at (5,5).
		cover.setImage(blue);
		renderer.renderFrame();
		assertEquals(0xFF0000FF, renderer.getDefaultCanvas().getImage().getRGB(5, 5));

		renderer.releaseLayer(cover);
		renderer.renderFrame();
		assertEquals("without it the sprite shows", RED, renderer.getDefaultCanvas().getImage().getRGB(5, 5));
		renderer.delete();
	}

	@Test
	public void aReleasedObjectLeavesNoPixelsAndTheBackLayerKeepsItsPlace() {
		SceneRenderer renderer = renderer();
		RenderObject sprite = redSprite(renderer);
		renderer.renderFrame();
		renderer.releaseObject(sprite);
		renderer.renderFrame();
		assertEquals("its place is drawn again", BLACK, renderer.getDefaultCanvas().getImage().getRGB(5, 5));

		Config back = renderer.getBackLayer();
		renderer.createLayer();
		Config deep = renderer.createLayer();
		deep.setDepth(5);
		// Adding layers, even one set to depth 5, does not change which layer getBackLayer
		// returns.
		assertSame("a deeper layer stops in front of the back layer", back, renderer.getBackLayer());
		renderer.removeLayer(deep);
		renderer.delete();
	}

	@Test
	public void theEndOfAFrameLetsEveryThreadWaitingOnItGoOn() throws Exception {
		GraphicsContext.initialize();
		GraphicsContext context = GraphicsContext.current();
		context.attach(null, 40, 30);
		final Thread[] waiters = new Thread[2];
		// The overridden beginFrame starts each waiter and spins until it blocks in awaitResume,
		// so both wait before the frame begins.
		final SceneRenderer renderer = SceneRenderer.obtain(ServiceHost.obtain(), new RenderFactory(context, 40, 30) {
			@Override
			public void beginFrame() {
				for (Thread waiter : waiters) {
					waiter.start();
					while (waiter.getState() != Thread.State.WAITING) {
						Thread.yield();
					}
				}
				super.beginFrame();
			}
		});
		renderer.setViewport(Viewport.obtain(0, 0, 40, 30));
		renderer.prepare();
		for (int i = 0; i < waiters.length; i++) {
			// The threads are created after prepare() and before renderFrame(). Because beginFrame
			// reads the array only when it runs, a frame begun before this point would find no
			// threads. As daemon threads, waiters that stay blocked cannot keep the JVM alive.
			waiters[i] = new Thread(renderer::awaitResume);
			waiters[i].setDaemon(true);
		}
		renderer.renderFrame();
		for (Thread waiter : waiters) {
			// Each waiter gets 2 seconds to finish. If it is still alive, the end of the frame did
			// not release it.
			waiter.join(2000);
			assertFalse(waiter.isAlive());
		}
		renderer.delete();
	}
}
