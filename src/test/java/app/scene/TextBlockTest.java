/*
 * Builds an 800x600 headless scene with a font block and a "title" text item, then checks how that
 * item measures tagged text and where its laid-out bounds fall. Each test gets a fresh scene from
 * start(). stop() deletes the scene before the headless host that made it. Byte sources made for
 * one call are deleted right after that call.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import neat.crypt.ByteSource;
import neat.crypt.dump.Handle;

public class TextBlockTest {

	private HeadlessScene headless;
	private SceneRenderer images;
	private SceneView scene;
	private TextBlock title;

	/**
	 * Makes a handle in the "scene" group under the given name; the setup uses it to address the
	 * view, the root, the font block and the title item.
	 */
	private static Handle ref(String name) {
		Handle ref = Handle.obtain();
		ref.group = ByteSource.of("scene");
		ref.name = ByteSource.of(name);
		return ref;
	}

	/**
	 * The order is fixed: the view is applied and the renderer taken before the node exists, and
	 * the font block is made before the title item is fetched and cast to TextBlock.
	 */
	@Before
	public void start() throws Exception {
		headless = new HeadlessScene(800, 600);
		headless.context.applyView(ref("selection"));
		images = headless.images();
		scene = images.createNode();
		scene.setRootRef(ref("scene"));
		scene.getOrCreateBlock(ref("font"));
		title = (TextBlock) scene.getOrCreateItem(ref("title"), null);
	}

	@After
	public void stop() {
		scene.delete();
		headless.delete();
	}

	/**
	 * Measures one string with the title item and frees the byte source afterwards, so each
	 * assertion costs no lasting allocation.
	 */
	private int width(String text) {
		ByteSource source = ByteSource.of(text);
		int width = title.measureWidth(source);
		source.delete();
		return width;
	}

	@Test
	public void measuresAndLaysOutTaggedTextInItsFont() {
		assertEquals("A (8) + spacing (1) + B (8)", 18, width("AB"));
		// Adding a space in the middle raises 18 to 22, so a space counts for 4 in the measure.
		assertEquals("a space is 4 wide", 22, width("A B"));
		assertEquals("{!x} draws the glyph x", width("AB"), width("A{!B}"));
		assertEquals("{n} starts the line again: the wider line", 18, width("AB{n}AB"));
		assertEquals("tags take no room", 18, width("{>}{v}AB"));

		assertEquals("centred ({=}): two lines 28 wide about x 0", -14, title.getLayoutBounds().left);
		assertEquals(14, title.getLayoutBounds().right);
		assertEquals("two lines of 10 with 2 between, top aligned", 22, title.getLayoutBounds().height());
		ByteSource label = ByteSource.of("{>}{v}AB");
		// Replacing the label relays the text, so the bounds read next reflect the right and
		// bottom alignment tags rather than the earlier centred layout.
		title.setLabel(label);
		label.delete();
		assertEquals("right aligned ({>}) ends at x 0", 0, title.getLayoutBounds().right);
		assertEquals("bottom aligned ({v}) ends at y 0", 0, title.getLayoutBounds().bottom);
	}

	@Test
	public void aWrappingLabelBreaksAtTheLastSpaceThatFitsItsBox() {
		ByteSource label = ByteSource.of("ABC ABC ABC ABC ABC ABC ABC ABC");
		title.setLabel(label);
		label.delete();
		// Without wrapping, all eight words stay on one line, 10 high.
		assertEquals("one line of 10", 10, title.getLayoutBounds().height());
		// Turning wrapping on relays the same label inside the item's box, so the height read next
		// changes without setting the label again.
		title.setWrap(true);
		assertEquals("six words of 34 fill the 200 wide box: two lines of 10 with 2 between", 22, title.getLayoutBounds().height());
	}

	@Test
	public void aLabelSetToNothingLeavesNoTextLaidOut() {
		// A null label clears the layout, and getLayoutBounds then returns null rather than an
		// empty box.
		title.setLabel(null);
		assertNull(title.getLayoutBounds());
	}
}
