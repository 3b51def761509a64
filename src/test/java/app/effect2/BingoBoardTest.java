package app.effect2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.Test;

import app.game.Engine;
import app.pool2.Context;
import neat.crypt.ByteSource;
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
			draw();
			BufferedImage drawn = ((Canvas) Context.get().getBoard().getEngine().getSurface()).getImage();
			int painted = 0;
			for (int y = top; y < bottom; y++) {
				for (int x = left; x < right; x++) {
					painted += drawn.getRGB(x, y) >>> 24 != 0 ? 1 : 0;
				}
			}
			return painted;
		}

		void end() {
			close();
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
			bingo.placePiece(piece);
			assertEquals(400, bingo.score());
			ReportBuilder report = ReportBuilder.obtain();
			assertTrue(bingo.render(report));
			assertEquals("lines4", report.build().toString());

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
}
