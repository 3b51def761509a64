/*
 * Tests SceneView in an 800 by 600 headless scene whose context view is set to the scene
 * document's selection record before each test. Items come from the records of the scene and
 * layers documents. The keys a scene makes for its own items start with #; collectMatches gathers
 * them, and a record may not take one. Each test sets a root, adds or finds items and steps the
 * scene. It then checks the base layer's pixels, item lookups, hit tests or point geometry.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import neat.crypt.ByteSource;
import neat.crypt.ObjectList;
import neat.crypt.dump.Handle;
import neat.geom.linear.Vector3;

public class SceneViewTest {

	private HeadlessScene headless;
	private SceneRenderer images;
	private SceneView scene;

	@Before
	public void start() throws Exception {
		headless = new HeadlessScene(800, 600);
		// Applied before the renderer and view exist; the selected key is read back later as
		// selection.
		headless.context.applyView(ref("scene", "selection"));
		images = headless.images();
		scene = images.createNode();
	}

	@After
	public void stop() {
		scene.delete();
		headless.delete();
	}

	private static Handle ref(String document, String name) {
		Handle ref = Handle.obtain();
		ref.group = ByteSource.of(document);
		ref.name = ByteSource.of(name);
		return ref;
	}

	/**
	 * Callers delete the vector when done with it.
	 */
	private static Vector3 at(int x, int y) {
		Vector3 pos = Vector3.obtain();
		pos.setInts(x, y, 0);
		return pos;
	}

	@Test
	public void loadsItsSceneKeysAndSortsItsItemsAndDrawsThem() {
		scene.setRootRef(ref("scene", "scene"));
		ByteSource made = ByteSource.of("#");
		// The items the root makes get keys starting with #, so this finds the two it starts with.
		ObjectList keys = scene.collectMatches(made);
		assertEquals("the two items the scene starts with, under made keys", 2, keys.size());
		LayerBase board = scene.findItem((ByteSource) keys.get(0));
		Handle ballRef = ref("scene", "ball");
		LayerBase ball = scene.getOrCreateItem(ballRef, null);
		assertEquals("an item made under its record's name", "ball", ball.getDevice().toString());
		// The same record gives the same item; a second call makes no other.
		assertTrue("one item a key", ball == scene.getOrCreateItem(ballRef, null));
		// A positive result means the ball draws after the board, since order 1 follows order 0.
		assertTrue("the ball (order 1) sorts after the board (order 0)", scene.compareLayers(ball, board) > 0);
		assertEquals("selection", scene.getSelectedKey().toString());

		scene.step();
		assertFalse("both passes ended", scene.isPassActive());
		java.awt.image.BufferedImage drawn = ((neat.system.graphics.renderer.Canvas) scene.getSurface()).getImage();
		int painted = 0;
		// Samples every fourth pixel each way; any non-zero alpha counts as painted.
		for (int y = 0; y < drawn.getHeight(); y += 4) {
			for (int x = 0; x < drawn.getWidth(); x += 4) {
				painted += (drawn.getRGB(x, y) >>> 24) != 0 ? 1 : 0;
			}
		}
		assertTrue("the items are drawn on the scene's base layer", painted > 0);

		// (900, 300) lies past the 800-wide scene, so the hit test misses.
		Vector3 inside = at(400, 300), outside = at(900, 300);
		assertTrue(scene.hitTest(inside));
		assertFalse(scene.hitTest(outside));
		inside.delete();
		outside.delete();
		keys.destroyAll();
		keys.delete();
		made.delete();
	}

	@Test
	public void aMovedItemIsClearedFromItsOldPlace() {
		scene.setRootRef(ref("scene", "scene"));
		ByteSource made = ByteSource.of("#");
		ObjectList keys = scene.collectMatches(made);
		LayerBase board = scene.findItem((ByteSource) keys.get(0));
		scene.step();
		java.awt.image.BufferedImage drawn = ((neat.system.graphics.renderer.Canvas) scene.getSurface()).getImage();
		assertTrue("drawn where it is", (drawn.getRGB(90, 70) >>> 24) != 0);
		Vector3 to = at(200, 400);
		// Moved by (200, 400). With its bounds starting at 80, 60, the drawn point that was (90,
		// 70) is now (290, 470).
		board.setTransform(to);
		scene.step();
		// Alpha 0 at the old spot, so the step cleared it.
		assertEquals("its old place is clear again", 0, drawn.getRGB(90, 70) >>> 24);
		assertTrue("drawn where it went (its bounds start at 80, 60)", (drawn.getRGB(290, 470) >>> 24) != 0);
		to.delete();
		keys.destroyAll();
		keys.delete();
		made.delete();
	}

	@Test
	public void aSceneFramedAwayFromTheCornerDrawsFromTheCornerOfItsBaseLayer() {
		// The framed record places its base layer away from the corner; the surface is 700 wide,
		// the size of the frame.
		scene.setRootRef(ref("layers", "framed"));
		scene.getOrCreateItem(ref("scene", "board"), null);
		scene.step();
		java.awt.image.BufferedImage drawn = ((neat.system.graphics.renderer.Canvas) scene.getSurface()).getImage();
		assertEquals("the layer is as big as the frame", 700, drawn.getWidth());
		// (90, 70) is read in the base layer's own coordinates, counted from its corner.
		assertTrue("the board drawn where it starts, at 80, 60", (drawn.getRGB(90, 70) >>> 24) != 0);
	}

	@Test
	public void anOverlayLayerChangedAfterTheFirstStepIsCollectedByTheNextStep() {
		scene.setRootRef(ref("layers", "scene"));
		AnimatedSprite tank = (AnimatedSprite) scene.getOrCreateItem(ref("layers", "tank"), null);
		scene.step();
		// Changed after the first step; the next step must take the change in and leave no dirty
		// bounds.
		tank.setFrameIndex(1);
		scene.step();
		assertNull("its change was taken in and cleared", tank.getDirtyBounds());
	}

	@Test
	public void aPointIsMovedOntoTheOverlayPlaneByItsDepthBeyondIt() {
		scene.setRootRef(ref("layers", "overlaid"));
		Vector3 point = Vector3.obtain();
		// Point (100, 40) at depth 4 is moved onto plane 0. x moves 0.5 per unit of depth and y
		// 0.25, giving 102 and 41 with z 0.
		point.setInts(100, 40, 4);
		neat.geom.Fixed plane = neat.geom.Fixed.valueOf(0);
		scene.rotate(point, plane);
		assertEquals("100 + 0.5 * 4", 102, point.x.toLong());
		assertEquals("40 + 0.25 * 4", 41, point.y.toLong());
		assertEquals(0, point.z.toLong());
		plane.delete();
		point.delete();
	}

	@Test
	public void aViewIsHiddenAndShownBeforeItHasAScene() {
		// No root is set yet, and visibility still switches the view active and back.
		scene.setVisible(false);
		assertFalse(scene.isActive());
		scene.setVisible(true);
		assertTrue(scene.isActive());
	}

	@Test
	public void madeKeysAreKeptFromRecordsAndUnknownKeysFindNothing() {
		scene.setRootRef(ref("scene", "scene"));
		ByteSource unknown = ByteSource.of("nothing");
		assertNull(scene.findItem(unknown));
		unknown.delete();
		// A key starting with # given with a record must be refused, with a message that starts
		// "keys starting with #".
		ByteSource made = ByteSource.of("#1/");
		try {
			scene.getOrCreateItem(ref("scene", "ball"), made);
			assertTrue("a record may not take a made key", false);
		} catch (RuntimeException expected) {
			assertTrue(expected.getMessage().startsWith("keys starting with #"));
		}
		made.delete();
	}
}
