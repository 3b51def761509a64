/*
 * Tests TileGrid set up from a grid text with its origin at (100, 200): the cell at each
 * coordinate, the count of each cell kind, and fillSlot, which gives the position of the n-th cell
 * of a kind.
 */
package app.effect2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import neat.crypt.ByteSource;
import neat.geom.linear.Vector3;

public class TileGridTest {

	// 4 columns, 3 rows: "ss..", ".mm.", "ssss" ('e' is empty)
	private static TileGrid grid() {
		TileGrid grid = TileGrid.obtain();
		grid.setup(ByteSource.of("grid"), 100, 200, ByteSource.of("4,3,Ls2eLe1m2eLs"));
		return grid;
	}

	@Test
	public void theTextGivesCellsRowsAndSpawnCounts() {
		TileGrid grid = grid();
		assertEquals('s', grid.cellAt(101, 200));
		assertEquals('e', grid.cellAt(102, 200));
		assertEquals('m', grid.cellAt(102, 201));
		assertEquals('s', grid.cellAt(103, 202));
		// A column left of the origin is outside the grid and reads as 'e'.
		assertEquals('e', grid.cellAt(99, 200));
		// Two s cells in row 0 plus four in row 2 make 6.
		assertEquals(6, grid.countOf('s'));
		assertEquals(2, grid.countOf('m'));
		grid.delete();
	}

	@Test
	public void spawnSlotsCountOnlyCellsOfTheirKind() {
		TileGrid grid = grid();
		Vector3 at = Vector3.obtain();
		assertTrue(grid.fillSlot(at, 'm', 0));
		assertEquals(101, at.x.longValue());
		assertEquals(201, at.y.longValue());
		// s cells are counted in row order: slots 0 and 1 are in row 0, and slots 2 to 5 are in
		// row 2, so slot 3 is row 2, column 1, at (101, 202).
		assertTrue(grid.fillSlot(at, 's', 3));
		assertEquals(101, at.x.longValue());
		assertEquals(202, at.y.longValue());
		// Empty cells have no spawn slots, so fillSlot returns false.
		assertFalse(grid.fillSlot(at, 'e', 0));
		at.delete();
		grid.delete();
	}
}
