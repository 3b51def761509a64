/*
 * Checks that StructureWriter dumps a nested record as bracketed name=value pairs, both compact
 * and tab-indented, and can rename classes and fields through a MarkerParser mapping. Further
 * tests cover how MarkerParser reads mapping text: an unterminated last line, an unindented
 * member, errors that quote the line index from 0, and unknown names that resolve to themselves.
 */
package neat.dump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import neat.crypt.ByteSource;
import neat.crypt.MarkerEntry;
import neat.crypt.MarkerParser;

public class StructureWriterTest {

	/**
	 * The dump key "part" comes from name(). Only the top record gets a class entry, while the
	 * nested child is written without one.
	 */
	public static class Part implements DumpNode {
		public int count = 3;
		public ByteSource label = ByteSource.of("top");
		/**
		 * The inner Part keeps this null child, and the expected dump shows no child entry for it.
		 */
		public Part child = null;
		public boolean shown = true;
		/**
		 * The transient field does not appear in either expected dump.
		 */
		public transient int cache = 9;

		public ByteSource name() {
			return ByteSource.of("part");
		}
	}

	/**
	 * Maps the class to Piece and count to amount; label and shown have no entry, so their names
	 * stay as they are.
	 */
	private static final String MAPPING =
			"class neat.dump.StructureWriterTest$Part -> Piece\n"
			+ "fields:\n"
			+ "  count -> amount\n"
			+ "methods:\n"
			+ "  name( \n";

	@Test
	public void dumpsNestedRecordsThroughTheNameMapping() {
		Part part = new Part();
		part.child = new Part();
		part.child.count = 4;
		part.child.label = ByteSource.of("inner");

		StructureWriter writer = StructureWriter.acquire();
		writer.setFlags(false, false);
		assertEquals("[part=[class=neat.dump.StructureWriterTest$Part][count=3][label=\"top\"]"
				+ "[child=[count=4][label=\"inner\"][shown=true]][shown=true]]",
				writer.dump(part).toString());

		MarkerParser mapping = MarkerParser.acquire();
		mapping.parse(ByteSource.of(MAPPING));
		assertEquals("Piece", mapping.resolve(ByteSource.of("neat.dump.StructureWriterTest$Part")).toString());
		assertEquals("neat.dump.StructureWriterTest$Part", mapping.getAlias(ByteSource.of("Piece")).toString());
		writer.setNameMapper(mapping);
		// With the mapping set and both flags on, each entry goes on its own line indented by tabs
		// per depth, the class shows as Piece and count shows as amount.
		writer.setFlags(true, true);
		assertEquals("[part=\n\t[class=Piece]\n\t[amount=3]\n\t[label=\"top\"]\n\t[child=\n\t\t[amount=4]\n"
				+ "\t\t[label=\"inner\"]\n\t\t[shown=true]\n\t]\n\t[shown=true]\n]\n",
				writer.dump(part).toString());
		writer.delete();
	}

	@Test
	public void aMappingWhoseLastLineHasNoLineEndStillReadsThatLine() {
		MarkerParser parser = MarkerParser.acquire();
		parser.parse(ByteSource.of("class a.B -> A\nclass a.C -> C"));
		assertEquals("C", parser.resolve(ByteSource.of("a.C")).toString());
		parser.delete();
	}

	@Test
	public void aMemberNameAtTheVeryStartOfItsLineIsRead() {
		MarkerParser parser = MarkerParser.acquire();
		parser.parse(ByteSource.of("class a.B -> A\nfields:\nx -> y\n z -> w\n"));
		MarkerEntry entry = parser.getEntry(ByteSource.of("a.B"));
		assertEquals("y", entry.mapMemberName(ByteSource.of("x")).toString());
		assertEquals("w", entry.mapMemberName(ByteSource.of("z")).toString());
		parser.delete();
	}

	@Test
	public void mappingErrorsNameTheLine() {
		// Each case pairs mapping text with the exact message expected, using line indices counted
		// from 0.
		String[][] cases = {
				{ "fields:\n", "line 0: section outside a class in: fields:" },
				{ "class\n", "line 0: class without a name in: class" },
				{ "class a.B -> A\nclass a.C -> A\n", "line 1: name given twice in: class a.C -> A" },
				{ "class a.B -> A\nfields:\n  x ->\n", "line 2: field without an alias in:   x ->" },
		};
		for (String[] c : cases) {
			MarkerParser parser = MarkerParser.acquire();
			try {
				parser.parse(ByteSource.of(c[0]));
				// Thrown only if parse accepts the bad text. It is an Error, so the
				// RuntimeException catch lets it fail the test.
				throw new AssertionError(c[0]);
			} catch (RuntimeException e) {
				assertEquals(c[1], e.getMessage());
			}
			parser.delete();
		}
		MarkerParser parser = MarkerParser.acquire();
		parser.parse(ByteSource.of("class a.B -> A\n"));
		assertNull(parser.getEntry(ByteSource.of("a.C")));
		// An unmapped class has no entry, and resolve returns the name it was given.
		assertTrue(parser.resolve(ByteSource.of("a.C")).toString().equals("a.C"));
		parser.delete();
	}
}
