/*
 * Checks a level's text layout through one LevelProgram per test, which close ends after each
 * test. The first test marks keys dirty from one source that names a style group and a key. It
 * then expects collectDirty to hand back keys in the order they were marked, stopping at the count
 * asked. The second test loads a render state whose owner and parent references are one-entry
 * sprite lists built by sprites, and then draws a key.
 */
package app.effect2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import app.graphics.LayoutSpec;
import app.graphics.RecyclableRenderState;
import neat.crypt.ByteSource;
import neat.crypt.ObjectList;
import neat.crypt.dump.DumpList;
import neat.crypt.dump.Handle;

public class TextLayoutTest {

	/**
	 * JUnit builds a new instance for each test method, so each test gets a fresh program.
	 */
	private final LevelProgram program = new LevelProgram();

	@After
	public void close() {
		program.end();
	}

	@Test
	public void theTimedLevelsTextLayoutHandsOutTheDirtyKeysOfAStyleGroupInTheOrderMarked() {
		TextLayout layout = program.board.getPlacement();
		assertNotNull("the level's layout opens the text layout", layout);
		// Flushed before marking, so the dirty count checked below rests on this marking alone.
		layout.flush();
		ByteSource keys = ByteSource.of("warm,c");
		layout.markAllDirty(keys);
		keys.delete();
		assertEquals("the group's two keys and c", 3, layout.getDirtyCount());
		// Asks for 2 of the 3 dirty keys. The group's keys a and b were marked first and come
		// back; c does not.
		ObjectList picked = layout.collectDirty(2);
		ByteSource a = ByteSource.of("a"), b = ByteSource.of("b"), c = ByteSource.of("c");
		assertTrue(picked.contains(a));
		assertTrue(picked.contains(b));
		assertFalse("the timed level hands out the keys in the order marked, as many as asked", picked.contains(c));
		assertNotNull("a key's sprite is composed", layout.draw(a, null, 0, 0));
		a.delete();
		b.delete();
		c.delete();
		picked.destroyAll();
		picked.delete();
	}

	@Test
	public void aLayoutWhoseOverImagesComeFromTheirOwnListLoads() {
		// Loads the start state named by the board's spec, then swaps in its own sprite lists
		// before the layout loads it.
		RecyclableRenderState state = (RecyclableRenderState) ((LayoutSpec) program.board.getSpec()).startRef.load();
		state.ownerRef = sprites("tileA");
		state.parentRef = sprites("tileB");
		TextLayout layout = program.board.getPlacement();
		layout.load(state);
		// The state is deleted once loaded, so the draw below shows what the layout kept from it.
		state.delete();
		layout.flush();
		ByteSource a = ByteSource.of("a");
		assertNotNull("the layout loaded with its over images", layout.draw(a, null, 0, 0));
		a.delete();
	}

	/**
	 * Builds a one-entry list keyed "0" whose handle points at the named sprite in the level
	 * group.
	 */
	private static DumpList sprites(String name) {
		Handle ref = Handle.obtain();
		ref.group = ByteSource.of("level");
		ref.name = ByteSource.of(name);
		DumpList list = DumpList.obtain();
		list.put(ByteSource.of("0"), ref);
		return list;
	}
}
