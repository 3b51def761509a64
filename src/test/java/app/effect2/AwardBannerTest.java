/*
 * Drives a FadeAnimator award banner on a 200 by 100 headless scene. It checks the fade-in, hold
 * and fade-out timing, one tile per announced award, the removal of an old banner's layers, and
 * the hand-back on delete. The test class is the banner's owner: getEngine gives it the scene, and
 * release records the animator handed back.
 */
package app.effect2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import app.effect2.data.FadeData;
import app.scene.HeadlessScene;
import app.scene.LayerBase;
import app.scene.SceneRenderer;
import app.scene.SceneView;
import neat.crypt.ByteSource;
import neat.crypt.dump.DumpList;
import neat.crypt.dump.Handle;

public class AwardBannerTest implements Sized {

	private HeadlessScene headless;
	private SceneRenderer images;
	private SceneView scene;
	private FadeAnimator released;

	public SceneView getEngine() {
		return scene;
	}

	/**
	 * The banner passes itself here when deleted, and the second test checks that it is the same
	 * object.
	 */
	public void release(FadeAnimator animator) {
		released = animator;
	}

	@Before
	public void start() throws Exception {
		headless = new HeadlessScene(200, 100);
		images = headless.images();
		scene = images.createNode();
		Handle root = ref("scene");
		scene.setRootRef(root);
	}

	@After
	public void stop() {
		scene.delete();
		headless.delete();
	}

	private static Handle ref(String name) {
		Handle ref = Handle.obtain();
		ref.group = ByteSource.of("layers");
		ref.name = ByteSource.of(name);
		return ref;
	}

	private static Object field(FadeAnimator banner, String name) throws Exception {
		java.lang.reflect.Field field = FadeAnimator.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(banner);
	}

	/** @return a banner of an arrow with up to three mark tiles */
	private FadeAnimator banner() {
		FadeData data = (FadeData) FadeData.newShadow();
		data.primaryImage = ref("arrow");
		data.images = DumpList.obtain();
		for (int i = 0; i < 3; i++) {
			data.images.put(ByteSource.of("" + i), ref("mark"));
		}
		data.primaryLimit = 3;
		data.rows = 10;
		FadeAnimator banner = FadeAnimator.obtain(this);
		banner.load(data);
		data.delete();
		return banner;
	}

	@Test
	public void anotherAwardAfterTheBannerFadedOutDeletesTheOldBannersLayers() throws Exception {
		FadeAnimator banner = banner();
		banner.announce(1);
		banner.update();
		// The device keys are copied so they can still be looked up after the banner's layers are
		// gone.
		ByteSource arrow = ((LayerBase) field(banner, "currentNode")).getDevice().copy();
		ByteSource tile = ((LayerBase) ((neat.crypt.ObjectList) field(banner, "nodeGroup")).get(0)).getDevice().copy();
		// Timeline: a 400 ms fade in, 12000 ms before the fade out and an 800 ms fade out. The
		// first banner has therefore fully faded when the second award comes.
		banner.tick(400);
		banner.tick(12000);
		banner.tick(800);
		banner.announce(2);
		banner.update();
		assertNull(scene.findItem(arrow));
		assertNull(scene.findItem(tile));
		banner.delete();
	}

	@Test
	public void anAwardShowsABannerWithOneTileEachThatFadesInHoldsAndFadesOut() throws Exception {
		FadeAnimator banner = banner();
		banner.announce(1);
		// Two awards announced before one update give one banner with two tiles.
		banner.announce(4);
		banner.update();
		assertTrue("fading in", banner.isShown());
		LayerBase shown = (LayerBase) field(banner, "currentNode");
		assertEquals("one tile for each of the two awards", 2, ((neat.crypt.ObjectList) field(banner, "nodeGroup")).size());
		assertFalse("nothing shows before the first step", shown.isVisible());

		banner.tick(200);
		assertTrue("half faded in", shown.isVisible());
		banner.tick(200);
		// isShown stays true through 2999 ms after the fade in and turns false at 3000. The
		// remaining 9000 ms and the 800 ms fade out then hide the layer.
		banner.tick(2999);
		assertTrue("held", banner.isShown());
		banner.tick(1);
		assertFalse("held long enough to be passed over", banner.isShown());
		banner.tick(12000 - 3000);
		banner.tick(800);
		assertFalse("faded out", shown.isVisible());

		banner.delete();
		assertSame(banner, released);
	}
}
