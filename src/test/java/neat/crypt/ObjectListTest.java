/*
 * Tests the pooled ObjectList, its ObjectIterator cursor and ObjectMap. The cursor test removes
 * the current item and inserts at the front in mid-walk, and still expects each original item
 * exactly once, with key() giving the item's index at that moment. Other tests check the messages
 * thrown for a bad index and a null item, that pop gives null once the list is empty, and that the
 * map replaces equal ByteSource keys in place and keeps insertion order.
 */
package neat.crypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ObjectListTest {

	private static ObjectList listOf(String... items) {
		ObjectList list = ObjectList.obtain();
		for (String item : items) {
			list.add(item);
		}
		return list;
	}

	@Test
	public void cursorKeepsItsPlaceWhileTheListChanges() {
		ObjectList list = listOf("a", "b", "c", "d");
		ObjectIterator it = list.iterator();
		StringBuilder seen = new StringBuilder();
		while (it.hasNext()) {
			String item = (String) it.next();
			// Once b is removed and z is inserted at 0, c is back at index 2, so the keys still
			// read 0, 1, 2, 3.
			seen.append(item).append(it.key());
			if (item.equals("b")) {
				it.remove();
				list.insert(0, "z");
			}
		}
		it.delete();
		assertEquals("a0b1c2d3", seen.toString());
		assertEquals("[z, a, c, d]", contents(list));

		ObjectIterator again = list.iterator();
		// After delete, the next iterator() call hands out the very same cursor object, this time
		// positioned on the first item, z.
		assertSame(it, again);
		assertTrue(again.hasCurrent());
		assertEquals("z", again.current());
		again.advance();
		assertEquals("a", again.next());
		again.delete();
		list.delete();
	}

	@Test
	public void removeAtOutOfRangeAndNullItemsThrow() {
		ObjectList list = listOf("a");
		try {
			list.removeAt(3);
			throw new AssertionError();
		} catch (ArrayIndexOutOfBoundsException e) {
			assertEquals("index 3 is out of range", e.getMessage());
		}
		try {
			list.add(null);
			throw new AssertionError();
		} catch (NullPointerException e) {
			assertEquals("null item", e.getMessage());
		}
		// pop returns the only item and then null, rather than throwing, once the list is empty;
		// remove then reports false for the missing a.
		assertEquals("a", list.pop());
		assertNull(list.pop());
		assertFalse(list.remove("a"));
		list.delete();
	}

	@Test
	public void mapKeepsOrderAndMatchesEqualKeys() {
		ObjectMap map = ObjectMap.obtain();
		ByteSource one = ByteSource.of("one");
		map.put(one, "1");
		map.put(ByteSource.of("two"), "2");
		// A new ByteSource with equal text replaces the value under the first key instead of
		// adding an entry, so the size stays 2.
		map.put(ByteSource.of("one"), "uno");
		assertEquals(2, map.size());
		assertEquals("uno", map.get(one));
		assertTrue(map.remove(ByteSource.of("one")));
		assertFalse(map.containsKey(one));
		// With one removed, two moves to position 0, which shows the keys keep their insertion
		// order.
		assertEquals("two", map.keyAt(0).toString());
		map.delete();
	}

	/**
	 * Renders the list as [a, b] from each item's toString, for comparing whole contents in one
	 * assertion.
	 */
	private static String contents(ObjectList list) {
		StringBuilder s = new StringBuilder("[");
		for (int i = 0; i < list.size(); i++) {
			s.append(i == 0 ? "" : ", ").append(list.get(i));
		}
		return s.append(']').toString();
	}
}
