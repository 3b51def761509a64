/*
 * Runs a level program to check that the level's a tiles draw their overlay mark and that the mark
 * sprays effects when a run of a's is made. The first test seeds the board, draws a frame and
 * compares two pixels of each tile. It then swaps two tiles and counts running effects after a
 * quarter second. The last test is a plain check that binding tiles links their sockets.
 */
package app.effect2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.Test;

import neat.crypt.ByteSource;
import neat.crypt.ObjectList;
import neat.system.graphics.renderer.Canvas;

/** The level names the overlay of its a tiles (data/level.txt): a glow mark that sprays while their run stands. */
public class TileOverlayTest {

	@Test
	public void theLevelsATilesShowTheirOverlayAndItSpraysWhenTheirRunStands() {
		LevelProgram program = new LevelProgram();
		try {
			Clock clock = program.board.getActiveEdit();
			// tile 14 and the a below it swapped make a run of five a's in row 2
			clock.hasSelection(ByteSource.of("cdcdcd" + "dcdcdc" + "aabaac" + "cdadcd"));
			// One frame puts the seeded board on the surface before any pixel is read.
			program.frames(1);
			BufferedImage drawn = ((Canvas) program.board.getEngine().getSurface()).getImage();
			ObjectList tiles = clock.querySnapshot(-1, (char) 0, 0, false, false, false);
			for (int i = 0; i < tiles.size(); i++) {
				Tile tile = (Tile) tiles.get(i);
				int x = (int) tile.keyList.x.toLong();
				int y = (int) tile.keyList.y.toLong();
				// The pixel 2 in from a tile's corner differs from the one 30 in exactly when the
				// tile is an a, so only a tiles show the mark.
				assertEquals("tile " + i + " shows the mark in its corner if it is an a", tile.symbol == 'a',
						drawn.getRGB(x + 2, y + 2) != drawn.getRGB(x + 30, y + 30));
			}
			// With six tiles a row, index 14 is row 2 column 2 (a b) and index 20 is right below
			// it (an a). Swapping them turns row 2 into aaaaac, a run of five.
			Tile first = (Tile) tiles.get(14);
			Tile second = (Tile) tiles.get(20);
			// Both tiles are read out before the list is deleted, because their positions are used
			// afterwards.
			tiles.delete();
			// A baseline of running effects, so only the effects the run starts are counted.
			int running = LevelProgram.effects();
			clock.applyRange((int) first.keyList.x.toLong(), (int) first.keyList.y.toLong());
			clock.applyRange((int) second.keyList.x.toLong(), (int) second.keyList.y.toLong());
			// A quarter second's worth of frames at the engine's frame time.
			program.frames(250 / app.game.Engine.FRAME_TIME);
			// The test expects at least one new effect for each a of the five-tile run.
			assertTrue("the run's marks spray", LevelProgram.effects() >= running + 5);
		} finally {
			program.end();
		}
	}

	@Test
	public void aTileBoundToTheRightHangsFromTheOthersCenter() {
		Tile tile = Tile.obtain();
		Tile other = Tile.obtain();
		tile.bindRight(other);
		// After bindRight, the tile's right socket is linked to the other tile's center socket.
		assertSame(other.centerSocket, tile.rightSocket.getLinked());
		tile.delete();
		other.delete();
	}
}
