/*
 * Loads bracketed documents into Part objects through ResourceLoader. The tests cover plain
 * values, text with brackets, lists, references by name and by Handle, Fixed numbers and vectors.
 * A dump by StructureWriter must load back to an identical dump, and references must still resolve
 * after their document is flushed. Malformed data must be refused with an error naming the
 * document.
 */
package neat.core.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import neat.crypt.ByteSource;
import neat.crypt.dump.DumpList;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.dump.StructureWriter;
import neat.geom.Fixed;
import neat.geom.linear.Vector3;
import neat.system.ObjectPool;

public class ResourceLoaderTest {

	/**
	 * Holds one field of each kind the loader fills: int, float, boolean, text, reference, list,
	 * Fixed and vector.
	 */
	public static class Part extends Shadow {
		private static ObjectPool pool = new ObjectPool(Part.class);
		public int count;
		public float scale;
		public boolean shown;
		public ByteSource label = null;
		public Handle next = null;
		public DumpList items = null;
		public Fixed size = null;
		public Vector3 at = null;

		public static Shadow newShadow() {
			return (Shadow) pool.obtain();
		}

		public void release() {
			pool.release(this);
		}

		/**
		 * Deletes and nulls each owned object so a Part taken from the pool again starts empty,
		 * then lets Shadow recycle the rest.
		 */
		public void recycle() {
			if (label != null) { label.delete(); label = null; }
			if (next != null) { next.delete(); next = null; }
			if (items != null) { items.delete(); items = null; }
			if (size != null) { size.delete(); size = null; }
			if (at != null) { at.delete(); at = null; }
			super.recycle();
		}
	}

	private static ByteSource text(String s) {
		return ByteSource.of(s);
	}

	@Test
	public void readsBackWhatStructureWriterWritesAndResolvesReferencesByName() {
		ResourceLoader loader = ResourceLoader.create();
		// first refers to second twice: by name in next, and through a Handle in items naming
		// group and entry. The quoted label keeps its brackets as text.
		Part part = (Part) loader.load(text("parts"), text("[first=[class=" + Part.class.getName()
				+ "][count=3][scale=1.5][shown=true][label=\"a [b]\"][next=[name=\"second\"]]"
				+ "[items=[x=\"one\"][y=[class=neat.crypt.dump.Handle][group=\"parts\"][name=\"second\"]]]]"
				+ "[second=[class=" + Part.class.getName() + "][count=7]]"), text("first"));
		assertEquals(3, part.count);
		assertEquals("a [b]", part.label.toString());
		assertEquals("one", part.items.get(text("x")).toString());

		Part second = (Part) part.next.resolve();
		assertEquals(7, second.count);
		// valueAt(1) is y, the Handle, which resolves to the same entry as next.
		assertEquals(7, ((Part) ((Handle) part.items.valueAt(1)).resolve()).count);

		StructureWriter writer = StructureWriter.acquire();
		ByteSource dumped = writer.dump(part);
		// Flushing "copy" makes the load read this dump, not a document already held under that
		// name.
		ResourceLoader.flush(text("copy"));
		Part copy = (Part) loader.load(text("copy"), dumped, text("first"));
		// Equal dumps show that every field made the round trip.
		assertEquals(dumped.toString(), writer.dump(copy).toString());
		assertEquals("second", copy.next.name.toString());
		writer.delete();
		loader.delete();
	}

	@Test
	public void fillsNumbersAndVectorsAndKeepsReferencesOfAFlushedDocument() {
		ResourceLoader loader = ResourceLoader.create();
		Part part = (Part) loader.load(text("shown"), text("[first=[class=" + Part.class.getName()
				+ "][size=0.5][at=[x=40][y=-2.25][z=90]][next=[name=\"second\"]]]"
				+ "[second=[class=" + Part.class.getName() + "][count=7]]"), text("first"));
		// The document is flushed before next is resolved, so the reference must still find
		// second.
		ResourceLoader.flush(text("shown"));
		assertEquals(0.5f, part.size.toFloat(), 0f);
		assertEquals(-2.25f, part.at.y.toFloat(), 0f);
		assertEquals(90f, part.at.z.toFloat(), 0f);
		Part second = (Part) part.next.resolve();
		assertEquals(7, second.count);
		second.delete();
		part.delete();
		loader.delete();
	}

	@Test
	public void refusesBadData() {
		ResourceLoader loader = ResourceLoader.create();
		// In order: an unknown class, a field Part lacks, a missing closing bracket, and a list
		// entry given a field.
		String[] bad = { "[a=[class=no.Such]]", "[a=[class=" + Part.class.getName() + "][missing=1]]",
				"[a=[class=" + Part.class.getName() + "][count=2]", "[a=[class=" + DumpList.class.getName()
						+ "][b=[count=1]]]" };
		for (int i = 0; i < bad.length; i++) {
			try {
				loader.load(text("bad"), text(bad[i]), text("a"));
				fail(bad[i]);
			} catch (RuntimeException e) {
				// Each message names the document, "bad".
				assertTrue(e.getMessage(), e.getMessage().contains("bad"));
			}
		}
		// A well-formed document without entry a gives null, not an error.
		assertNull(loader.load(text("bad"), text("[b=[class=" + Part.class.getName() + "]]"), text("a")));
		loader.delete();
	}
}
