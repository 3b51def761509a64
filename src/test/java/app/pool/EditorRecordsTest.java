package app.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import neat.core.data.ResourceLoader;
import neat.crypt.ByteSource;

public class EditorRecordsTest {

	@Test
	public void aTextCellStyleReadsItsWholeChainAndGoesBackToItsOwnPool() {
		ResourceLoader loader = ResourceLoader.create();
		PooledCell cell = (PooledCell) loader.load(ByteSource.of("styles"), ByteSource.of("[field=[class=app.pool.PooledCell]"
				+ "[scaleX=2][first=[name=\"frame\"]][fifteenth=[value=0.25]][vertexBuffer=[name=\"text\"]]"
				+ "[meshIndexBuffer=[name=\"caret\"]]]"), ByteSource.of("field"));
		assertEquals(2f, cell.scaleX, 0f);
		assertEquals(0.25f, cell.fifteenth.value, 0f);
		assertEquals("text", cell.vertexBuffer.name.toString());
		assertEquals("caret", cell.meshIndexBuffer.name.toString());

		cell.delete();
		assertNull(cell.vertexBuffer);
		assertSame(cell, PooledCell.newShadow());
		cell.delete();
		loader.delete();
	}
}
