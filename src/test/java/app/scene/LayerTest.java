/*
 * Tests layers and animated sprites of a SceneView in a 200 by 100 headless scene. The scene is
 * rebuilt before each test with its root set to the layers document's scene record, and torn down
 * after. ref builds handles into the layers group, and turn sets a layer's heading in whole
 * degrees. currentKey and retains read private fields by reflection, so tests can see which model
 * a sprite chose and how many holds a model has. Most tests change a layer, call scene.step to
 * apply the change, then read the layer's state or the headless back end's pixels.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import app.scene.shape.Bounds;
import neat.crypt.ByteSource;
import neat.crypt.dump.Handle;
import neat.geom.Fixed;
import neat.geom.linear.Vector3;

public class LayerTest {

	private HeadlessScene headless;
	private SceneRenderer images;
	private SceneView scene;

	@Before
	public void start() throws Exception {
		headless = new HeadlessScene(200, 100);
		images = headless.images();
		scene = images.createNode();
		scene.setRootRef(ref("scene"));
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

	/**
	 * The heading goes through setPosition as a Fixed of whole degrees.
	 */
	private static void turn(LayerBase layer, int degrees) {
		Fixed angle = Fixed.of(degrees);
		layer.setPosition(angle);
		angle.delete();
	}

	/**
	 * Null when the sprite has no model for its key, as after turning to 180.
	 */
	private static String currentKey(AnimatedSprite sprite) throws Exception {
		Field key = AnimatedSprite.class.getDeclaredField("currentKey");
		key.setAccessible(true);
		Object value = key.get(sprite);
		return value == null ? null : value.toString();
	}

	/**
	 * The hold count on a model, compared before and after overlay changes.
	 */
	private static int retains(Animation model) throws Exception {
		Field retained = Animation.class.getDeclaredField("retained");
		retained.setAccessible(true);
		return retained.getInt(model);
	}

	@Test
	public void layersFlipByHeadingKeepTheirOrderAndMarkWhereToDrawAgain() {
		LayerBase arrow = scene.getOrCreateItem(ref("arrow"), null);
		LayerBase mark = scene.getOrCreateItem(ref("mark"), null);
		// Both layers sit at one level, so arrow, with the lower order, comes before mark in the
		// chain getNext follows.
		assertSame("of one level, the lower order is drawn first", arrow, mark.getNext());
		// Raising mark's order to 9 moves it behind arrow.
		mark.setOrder(9);
		assertSame("a new order puts the layer back in its place", mark, arrow.getNext());

		// Each row holds a heading, the expected x sign and the expected y sign. At 100 degrees x
		// flips and y does not; at 200 both flip; at 300 only y flips; at -10 neither does.
		int[][] flips = { { -10, 1, 1 }, { 100, -1, 1 }, { 200, -1, -1 }, { 300, 1, -1 } };
		for (int[] flip : flips) {
			turn(arrow, flip[0]);
			assertEquals("x flip at " + flip[0], flip[1], (int) Math.signum(arrow.getScaleX()));
			assertEquals("y flip at " + flip[0], flip[2], (int) Math.signum(arrow.getScaleY()));
		}

		// Drawing once clears the dirty flag. Moving to (100, 50) then marks a region from there
		// to right 132 and bottom 66, and the next step clears it.
		scene.step();
		assertFalse("a drawn layer has nothing to draw again", arrow.isDirty());
		Vector3 at = Vector3.obtain();
		at.setInts(100, 50, 0);
		arrow.setTransform(at);
		at.delete();
		Bounds dirty = arrow.getDirtyBounds();
		assertTrue("a moved layer is drawn again where it is now", dirty.left == 100 && dirty.top == 50 && dirty.right == 132 && dirty.bottom == 66);
		scene.step();
		assertNull(arrow.getDirtyBounds());
	}

	@Test
	public void aClippedLayerFlippedAndBackDrawsItsMaskUnflipped() throws Exception {
		LayerBase clipped = scene.getOrCreateItem(ref("clipped"), null);
		// stateA holds the layer's own state, whose maskSurface is the mask checked here. scaleX
		// is read raw.
		Field own = LayerBase.class.getDeclaredField("stateA"), scale = Animation.class.getDeclaredField("scaleX");
		own.setAccessible(true);
		scale.setAccessible(true);
		Animation mask = ((LayerState) own.get(clipped)).maskSurface;
		// Flipping horizontally and stepping gives the mask a scale of -1. Unflipping must bring
		// it back to exactly 1.
		clipped.setFlip(true, false);
		scene.step();
		assertEquals(-1f, scale.getFloat(mask), 0f);
		clipped.setFlip(false, false);
		scene.step();
		assertEquals("back to unit scale", 1f, scale.getFloat(mask), 0f);
	}

	@Test
	public void aSpriteFlippedVerticallyTurnsItsVerticalWeightAsFlipXTurnsTheHorizontalOne() {
		AnimatedSprite mark = (AnimatedSprite) scene.getOrCreateItem(ref("mark"), null);
		// flipX(0.5) sets the x weight to -0.5 and leaves y at 1. flipY(0.5) then gives -0.5
		// vertically and puts x back to 1.
		mark.flipX(0.5f);
		assertTrue(mark.getScaleX2() == -0.5f && mark.getScaleY2() == 1f);
		mark.flipY(0.5f);
		assertTrue(mark.getScaleX2() == 1f && mark.getScaleY2() == -0.5f);
	}

	@Test
	public void animatedSpritePicksItsModelByKeyAndHeadingStepsItsStripAndIsReplayedOnScreen() throws Exception {
		AnimatedSprite tank = (AnimatedSprite) scene.getOrCreateItem(ref("tank"), null);
		Vector3 at = Vector3.obtain();
		at.setInts(40, 20, 0);
		tank.setTransform(at);
		at.delete();
		scene.step();
		// The key joins the model key, the overlay and a heading letter: e at the start, s after
		// turning 90.
		assertEquals("model key + overlay + heading east", "tank_top_e", currentKey(tank));
		turn(tank, 90);
		scene.step();
		assertEquals("tank_top_s", currentKey(tank));
		turn(tank, 180);
		scene.step();
		// There is no tank model for the 180 heading, so the sprite has no current key.
		assertNull("no model for that heading", currentKey(tank));

		// Frame 2 of a strip of 16-wide frames starts at 2 * 16 = 32 and ends at 48.
		tank.setFrameIndex(2);
		Bounds frame = tank.getClipRegion(tank);
		assertTrue("the third frame of the strip", frame.left == 32 && frame.top == 0 && frame.right == 48 && frame.bottom == 16);

		headless.backEnd.renderFrame();
		java.awt.image.BufferedImage screen = headless.backEnd.getDefaultCanvas().getImage();
		// The sprite placed at (40, 20) covers (44, 24), while the far point (100, 60) stays
		// black.
		assertTrue("the sprite's layout group shows it on the screen", (screen.getRGB(44, 24) & 0xffffff) != 0);
		assertEquals("and nothing beside it", 0, screen.getRGB(100, 60) & 0xffffff);
	}

	@Test
	public void anAnimatedSpriteGivesUpTheModelOfItsOverlayWhenTheOverlayChangesOrGoes() throws Exception {
		AnimatedSprite mark = (AnimatedSprite) scene.getOrCreateItem(ref("mark"), null);
		ByteSource overlay = ByteSource.of("mark"), other = ByteSource.of("tank");
		// Looked up before any overlay is set, so kept is the baseline hold count.
		Animation model = mark.findLayer(overlay);
		int kept = retains(model);
		// Set, swap, set again and clear. Each change must give up the hold the previous overlay
		// took, leaving the count where it started.
		mark.setOverlay(overlay);
		mark.setOverlay(other);
		mark.setOverlay(overlay);
		mark.setOverlay(null);
		assertEquals("no more kept than before it was shown", kept, retains(model));
		model.delete();
		overlay.delete();
		other.delete();
	}

	@Test
	public void anUnmaskedAnimatedSpriteOnTheGamesStageShowsTheFrameItIsSetToAndPlaysThroughItsStrip() {
		Handle stage = ref("scene"); // the stage of data/scene.txt, its base layer on screen
		// The group is switched to scene, so the root is that document's stage and not the layers
		// one.
		stage.group = ByteSource.of("scene");
		scene.setRootRef(stage);
		AnimatedSprite mark = (AnimatedSprite) scene.getOrCreateItem(ref("mark"), null);
		// A 64 by 16 strip of four 16-pixel frames, each filled with one colour, so the pixel at
		// (8, 8) tells which frame shows.
		Animation strip = Animation.obtain(headless.backEnd.createCanvas(64, 16));
		int[] colours = { 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00 };
		for (int i = 0; i < 4; i++) {
			strip.fillRect(i * 16, 0, 16, 16, colours[i]);
		}
		mark.setModel(strip);
		java.awt.image.BufferedImage screen = headless.backEnd.getDefaultCanvas().getImage();
		// Steps 0 to 3 set frames directly, and step 4 starts looping play. Steps 4 to 8 must then
		// show frames 0, 1, 2, 3, 0, one frame per step.
		for (int i = 0; i < 9; i++) {
			if (i < 4) {
				mark.setFrameIndex(i);
			} else if (i == 4) {
				mark.play(null, true);
			}
			scene.step();
			headless.backEnd.renderFrame();
			assertEquals("frame " + i % 4, colours[i % 4], screen.getRGB(8, 8) & 0xffffff);
		}
	}

	@Test
	public void aTurnedSpriteOnTheGamesStageLeavesNothingWhereItWasWhenItMoves() {
		Handle stage = ref("scene");
		stage.group = ByteSource.of("scene");
		scene.setRootRef(stage);
		AnimatedSprite mark = (AnimatedSprite) scene.getOrCreateItem(ref("mark"), null);
		Animation square = Animation.obtain(headless.backEnd.createCanvas(16, 16));
		square.fillRect(0, 0, 16, 16, 0xFF0000);
		mark.setModel(square);
		// Turned 30 degrees, so it is drawn rotated rather than as an axis-aligned square.
		turn(mark, 30);
		java.awt.image.BufferedImage screen = headless.backEnd.getDefaultCanvas().getImage();
		// Two positions, x 40 and then 140, each stepped and rendered.
		for (int x = 40; x <= 140; x += 100) {
			Vector3 at = Vector3.obtain();
			at.setInts(x, 40, 0);
			mark.setTransform(at);
			at.delete();
			scene.step();
			headless.backEnd.renderFrame();
		}
		// Red is allowed only in columns 140 to 155, so nothing of the copy drawn at x 40 may
		// remain.
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 100; y++) {
				assertTrue("drawn at " + x + "," + y, (x >= 140 && x < 156) || (screen.getRGB(x, y) & 0xffffff) != 0xFF0000);
			}
		}
	}
}
