/*
 * Tests the PacketCodec text helpers on ByteSource input: number and boolean parsing that fall
 * back to a given default, splitting that keeps empty pieces, and URL decoding of + and %hex. It
 * also checks that an ObjectMap key cursor keeps walking while entries are removed under it.
 */
package neat.crypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TextTest {

	/**
	 * Passes null through and uses -1 as the default, so the empty, null, non-numeric and
	 * too-large cases all read as -1.
	 */
	private static int parseInt(String text) {
		return PacketCodec.parseInt(text == null ? null : ByteSource.of(text), -1);
	}

	@Test
	public void numbersFallBackToTheDefault() {
		assertEquals(42, parseInt("42"));
		assertEquals(-7, parseInt("-7"));
		assertEquals(-1, parseInt(""));
		assertEquals(-1, parseInt(null));
		assertEquals(-1, parseInt("12a"));
		// 4294967296 is 2^32, just past the int range, so parseInt falls back to the default while
		// parseLong reads the number.
		assertEquals(-1, parseInt("4294967296"));
		assertEquals(4294967296L, PacketCodec.parseLong(ByteSource.of("4294967296"), 0));
		assertTrue(PacketCodec.parseBoolean(ByteSource.of("true"), false));
		assertFalse(PacketCodec.parseBoolean(ByteSource.of("false"), true));
		assertTrue(PacketCodec.parseBoolean(ByteSource.of("yes"), true));
		assertFalse(PacketCodec.parseBoolean(null, false));
	}

	@Test
	public void splitKeepsEmptyPieces() {
		// a,,b, holds three commas, so four pieces come back, the second and the last empty.
		ObjectList pieces = PacketCodec.split(ByteSource.of("a,,b,"), ',');
		assertEquals(4, pieces.size());
		assertEquals("a", pieces.get(0).toString());
		assertEquals("", pieces.get(1).toString());
		assertEquals("b", pieces.get(2).toString());
		assertEquals("", pieces.get(3).toString());
		// The pieces are destroyed before the list that holds them is deleted.
		pieces.destroyAll();
		pieces.delete();
		assertNull(PacketCodec.split(null, ','));
	}

	@Test
	public void urlDecodingReadsPlusAndHexPairs() {
		// %41 becomes A, while the trailing %4 lacks a second hex digit and is kept as written.
		assertEquals("a bA%4", PacketCodec.decodeUrl(ByteSource.of("a+b%41%4")).toString());
	}

	@Test
	public void mapKeyCursorSurvivesRemovals() {
		ObjectMap map = ObjectMap.obtain();
		for (String key : new String[] { "a", "b", "c", "d" }) {
			map.put(ByteSource.of(key), key);
		}
		StringBuilder seen = new StringBuilder();
		ObjectIterator keys = map.keys();
		while (keys.hasNext()) {
			Object key = keys.next();
			seen.append(key);
			// Every key but c is removed while the cursor sits on it, yet the walk still visits
			// all four and only c remains.
			if (!key.toString().equals("c")) {
				map.remove(key);
			}
		}
		keys.delete();
		assertEquals("abcd", seen.toString());
		assertEquals(1, map.size());
		map.delete();
	}
}
