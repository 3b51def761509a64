/*
 * Checks bingo board line effects by drawing frames and counting painted pixels in fixed
 * rectangles of the board's stage. One test plays a line swap through LevelProgram's active edit.
 * The others load a BingoBoard record on a Program, place a piece by hand and step the board with
 * update. Counts taken before and after show that cells fill and drain and that a flash appears in
 * the area from 150,0 to 250,50.
 */
package app.effect2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.Test;

import app.game.Engine;
import app.pool2.Context;
import neat.core.data.ResourceLoader;
import neat.crypt.ByteSource;
import neat.crypt.ObjectList;
import neat.crypt.ReportBuilder;
import neat.crypt.dump.Handle;
import neat.system.graphics.renderer.Canvas;

public class BingoBoardTest {

	/** The program as Main starts it, drawn frame by frame. */
	private static class Program extends Engine {
		Program() {
			start(9L);
		}

		/** @return the pixels drawn on the board's stage in the rectangle */
		int painted(int left, int top, int right, int bottom) {
			// Draws a frame first so the count shows the current state.
			draw();
			return BingoBoardTest.painted(left, top, right, bottom);
		}

		void end() {
			close();
		}
	}

	/** @return the pixels drawn on the board's stage in the rectangle, as last drawn */
	static int painted(int left, int top, int right, int bottom) {
		// Reads the board engine's surface as a Canvas image. A pixel counts when its alpha byte,
		// the top eight bits of the ARGB value, is non-zero. The rectangle runs from left,top up
		// to but not including right,bottom.
		BufferedImage drawn = ((Canvas) Context.get().getBoard().getEngine().getSurface()).getImage();
		int painted = 0;
		for (int y = top; y < bottom; y++) {
			for (int x = left; x < right; x++) {
				painted += drawn.getRGB(x, y) >>> 24 != 0 ? 1 : 0;
			}
		}
		return painted;
	}

	@Test
	public void theLevelsBingoBoardTakesTheTilesThatFillARowOfFiveClearedAsALine() {
		LevelProgram program = new LevelProgram();
		try {
			Clock clock = program.board.getActiveEdit();
			// tile 14 and the a below it swapped make a run of five a's in row 2, columns 0 to 4
			clock.hasSelection(ByteSource.of("cdcdcd" + "dcdcdc" + "aabaac" + "cdadcd"));
			// Tiles 14 and 20 are six apart, one row of the six-wide layout.
			ObjectList tiles = clock.querySnapshot(-1, (char) 0, 0, false, false, false);
			Tile first = (Tile) tiles.get(14);
			Tile second = (Tile) tiles.get(20);
			tiles.delete();
			program.frames(1);
			int rowBefore = painted(0, 40, 100, 60);
			int flashBefore = painted(150, 0, 250, 50);
			// Applying the two tiles' key positions in turn makes the swap.
			clock.applyRange((int) first.keyList.x.toLong(), (int) first.keyList.y.toLong());
			clock.applyRange((int) second.keyList.x.toLong(), (int) second.keyList.y.toLong());
			boolean flashed = false;
			int rowMost = rowBefore;
			// Runs one second of frames. rowMost keeps the largest count seen because the filled
			// row need not stay filled.
			for (int frame = 0; frame < 1000 / Engine.FRAME_TIME; frame++) {
				program.frames(1);
				flashed |= painted(150, 0, 250, 50) > flashBefore;
				rowMost = Math.max(rowMost, painted(0, 40, 100, 60));
			}
			assertTrue("the line flashes", flashed);
			// Five 20 by 20 cells add 2000 pixels to the row's area.
			assertEquals("the cells of the bingo board's row 2 fill", rowBefore + 5 * 20 * 20, rowMost);
		} finally {
			program.end();
		}
	}

	@Test
	public void aPieceInTheMiddleFinishesFourLinesThatFlashFillAndDrain() {
		Program program = new Program();
		try {
			Clock edit = Clock.create(Context.get().getBoard());
			edit.setActive(true);
			BingoBoard bingo = BingoBoard.obtain(edit);
			Handle record = Handle.obtain();
			record.group = ByteSource.of("bingo");
			record.name = ByteSource.of("bingo");
			assertTrue(bingo.load(record));
			int cellsBefore = program.painted(0, 0, 80, 60);
			int flashBefore = program.painted(150, 0, 250, 50);

			Tile piece = Tile.obtain();
			piece.state.set(0, 'a');
			piece.slotA = 4;
			piece.slotB = 4;
			// A piece at slot 4,4 finishes four lines: the score is 400 and the report reads
			// lines4.
			bingo.placePiece(piece);
			assertEquals(400, bingo.score());
			ReportBuilder report = ReportBuilder.obtain();
			assertTrue(bingo.render(report));
			assertEquals("lines4", report.build().toString());

			// completeLines clears the pending lines. Two seconds of 100 ms updates show the flash
			// and the fill, and three more seconds end the effect and restore the cell count.
			bingo.completeLines();
			assertFalse(bingo.hasLines());
			boolean flashed = false;
			for (int ms = 0; ms < 2000; ms += 100) {
				bingo.update(100);
				flashed |= program.painted(150, 0, 250, 50) > flashBefore;
			}
			assertTrue("the flash shows", flashed);
			assertTrue("the lines' cells filled", program.painted(0, 0, 80, 60) > cellsBefore);
			assertTrue(bingo.isBusy());
			for (int ms = 0; ms < 3000; ms += 100) {
				bingo.update(100);
			}
			assertFalse(bingo.isBusy());
			assertEquals("and drained", cellsBefore, program.painted(0, 0, 80, 60));
		} finally {
			program.end();
		}
	}

	@Test
	public void aBoardWithoutCellsFinishesItsLinesAndUpdates() {
		Program program = new Program();
		try {
			Clock edit = Clock.create(Context.get().getBoard());
			edit.setActive(true);
			BingoBoard bingo = BingoBoard.obtain(edit);
			ResourceLoader.getInstance().load(ByteSource.of("bingoPlain"), ByteSource.of(
					"[bingo=[class=game.bingo.graphics.EffectSpec][baseScore=100]]"), ByteSource.of("bingo"));
			Handle record = Handle.obtain();
			record.group = ByteSource.of("bingoPlain");
			record.name = ByteSource.of("bingo");
			assertTrue(bingo.load(record));
			Tile piece = Tile.obtain();
			piece.state.set(0, 'a');
			piece.slotA = 4;
			piece.slotB = 4;
			bingo.placePiece(piece);
			bingo.completeLines();
			for (int ms = 0; ms < 5000; ms += 100) {
				bingo.update(100);
			}
			assertFalse(bingo.isBusy());
		} finally {
			program.end();
		}
	}
}
