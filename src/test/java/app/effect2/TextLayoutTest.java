/*
 * Checks the board's TextLayout: marking the style group "warm" along with key "c" makes three
 * dirty keys, and collectDirty(2) returns the first two marked, in order, before a sprite is drawn
 * for one of them.
 */
package app.effect2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import neat.crypt.ByteSource;
import neat.crypt.ObjectList;

public class TextLayoutTest {

	private final LevelProgram program = new LevelProgram();

	@After
	public void close() {
		program.end();
	}

	@Test
	public void theTimedLevelsTextLayoutHandsOutTheDirtyKeysOfAStyleGroupInTheOrderMarked() {
		TextLayout layout = program.board.getPlacement();
		assertNotNull("the level's layout opens the text layout", layout);
		// Clears anything dirty already, so the count below covers only this mark.
		layout.flush();
		ByteSource keys = ByteSource.of("warm,c");
		layout.markAllDirty(keys);
		keys.delete();
		assertEquals("the group's two keys and c", 3, layout.getDirtyCount());
		// Asks for two keys, so 'c', marked last, is left out.
		ObjectList picked = layout.collectDirty(2);
		ByteSource a = ByteSource.of("a"), b = ByteSource.of("b"), c = ByteSource.of("c");
		assertTrue(picked.contains(a));
		assertTrue(picked.contains(b));
		assertFalse("the timed level hands out the keys in the order marked, as many as asked", picked.contains(c));
		assertNotNull("a key's sprite is composed", layout.draw(a, null, 0, 0));
		a.delete();
		b.delete();
		c.delete();
		// The returned keys and the list are both pooled, so both are freed.
		picked.destroyAll();
		picked.delete();
	}
}
