/*
 * Tests how SceneRenderer builds composed images, in an 80 by 60 headless scene made fresh for
 * each test. Specs are built as shadow objects in code and drawn with drawSprite or drawSpriteAt
 * to get a key. The key is then looked up with findRenderer and released with releaseHandle. Art
 * that is missing shows as a placeholder of RenderFactory.PLACEHOLDER_SIZE, which the tests use to
 * check sizes.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import app.scene.spec.CompositeSpec;
import app.scene.spec.LayerSpec;
import app.scene.spec.SpriteSpec;
import neat.crypt.ByteSource;
import neat.crypt.dump.DumpList;
import neat.geom.Fixed;
import neat.system.graphics.renderer.Canvas;
import neat.system.graphics.renderer.RenderFactory;

public class SceneRendererTest {

	private HeadlessScene headless;
	private SceneRenderer images;

	@Before
	public void start() throws Exception {
		headless = new HeadlessScene(80, 60);
		images = headless.images();
	}

	@After
	public void stop() {
		headless.delete();
	}

	/**
	 * Full ARGB with alpha included, unlike the byte masks used in the checks.
	 */
	private static int argb(Canvas image, int x, int y) {
		return image.getImage().getRGB(x, y);
	}

	@Test
	public void composesLayersOverTheBackgroundWithTheirColourMatrix() {
		LayerSpec layer = (LayerSpec) LayerSpec.newShadow();
		// An image path with no art behind it, so the layer draws the placeholder.
		layer.imagePath = ByteSource.of("images/missing");
		layer.x = 8;
		layer.y = 4;
		layer.textureKey = ByteSource.of("dark");
		CompositeSpec composite = (CompositeSpec) CompositeSpec.newShadow();
		// A blue background, read back as 0xFF0000FF wherever no layer covers it.
		composite.background = 0x0000FF;
		composite.layers = DumpList.obtain();
		composite.layers.put(ByteSource.of("face"), layer);
		SpriteSpec spec = (SpriteSpec) SpriteSpec.newShadow();
		spec.setName(ByteSource.of("badge"));
		spec.composite = composite;

		// A texture at 0.5 is bound under the layer's textureKey, dark, and halves the layer's
		// colour.
		Fixed half = Fixed.fromFloat(0.5f);
		images.bindImage(layer.textureKey, images.loadTextureRaw(half));
		ByteSource key = images.drawSprite(spec, false, false, true, false);
		Canvas badge = (Canvas) images.findRenderer(key);
		// Width 40 is the layer's x of 8 plus the placeholder's 32; height 36 is its y of 4 plus
		// 32.
		assertEquals("the missing art's placeholder (32) at x 8", 40, badge.getWidth());
		assertEquals(36, badge.getHeight());
		assertEquals("background where no layer is", 0xFF0000FF, argb(badge, 2, 2));
		// Only the blue byte is checked; the halved grey must fall between 0x30 and 0x50.
		int grey = argb(badge, 20, 20) & 0xFF;
		assertTrue("the placeholder's grey, halved by the matrix: " + grey, grey > 0x30 && grey < 0x50);

		// Drawing the same spec again returns a key whose renderer is the same canvas.
		ByteSource again = images.drawSprite(spec, false, false, true, false);
		assertSame("an image is kept once under its key", badge, images.findRenderer(again));
		images.releaseHandle(key);
		key.delete();
		again.delete();
		spec.delete();
		half.delete();
	}

	@Test
	public void aPinnedCompositeOfAMaskedLayerIsBuilt() {
		LayerSpec layer = (LayerSpec) LayerSpec.newShadow();
		layer.imagePath = ByteSource.of("images/missing");
		// The mask path has no art behind it either.
		layer.maskPath = ByteSource.of("images/none");
		CompositeSpec composite = (CompositeSpec) CompositeSpec.newShadow();
		composite.layers = DumpList.obtain();
		composite.layers.put(ByteSource.of("face"), layer);
		SpriteSpec spec = (SpriteSpec) SpriteSpec.newShadow();
		spec.setName(ByteSource.of("pinned"));
		spec.composite = composite;
		// Only the second flag differs from the first test's call, and with it set the composite
		// is still built at the placeholder's size.
		ByteSource key = images.drawSprite(spec, false, true, true, false);
		assertEquals("the placeholder's size", RenderFactory.PLACEHOLDER_SIZE, images.findRenderer(key).getWidth());
		images.releaseHandle(key);
		key.delete();
		spec.delete();
	}

	@Test
	public void missingArtIsABlankPlaceholderAndMadeKeysAreRefused() {
		ByteSource path = ByteSource.of("images/none");
		// A path with no art still yields a renderer: the placeholder.
		ByteSource key = images.drawSpriteAt(path, -1, false, false, true, false);
		assertNotNull(images.findRenderer(key));
		assertEquals(RenderFactory.PLACEHOLDER_SIZE, images.findRenderer(key).getWidth());
		// createBlank makes an image whose key is not a path, so passing that key to drawSpriteAt
		// must throw.
		ByteSource blank = images.createBlank(10, 10, -1, false, true, false);
		try {
			images.drawSpriteAt(blank, -1, false, false, true, false);
			// Reached only if drawSpriteAt did not throw.
			assertTrue("a made image's key is no path", false);
		} catch (RuntimeException expected) {
		}
		images.releaseHandle(blank);
		images.releaseHandle(key);
		blank.delete();
		key.delete();
		path.delete();
	}
}
