package game.bingo.graphics;

import neat.crypt.ByteSource;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.geom.handle.VectorHandle;
import neat.system.ObjectPool;

/**
 * The record of a bingo board (app.effect2.BingoBoard): the score of a line,
 * the images its report shows for one line and for several, the flash a
 * finished line plays (a layer), and its 5x5 cells: the cell layer (one is
 * made for each cell), the models a cell picks from (a ',' list), the
 * placement of the grid (highlightSource: where cell 0,0 stands) and the
 * size of a cell (tintSource).
 */
public class EffectSpec extends Shadow {

	private static ObjectPool pool = new ObjectPool(EffectSpec.class);

	public int baseScore;
	public ByteSource lineSource = null;
	public ByteSource multiLineSource = null;
	public Handle flashPath = null;
	public VectorHandle tintSource = null;
	public VectorHandle highlightSource = null;
	public Handle cellName = null;
	public ByteSource cellIds = null;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void reuse() {
		super.reuse();
		baseScore = 0;
	}

	public void recycle() {
		if (lineSource != null) {
			lineSource.delete();
			lineSource = null;
		}
		if (multiLineSource != null) {
			multiLineSource.delete();
			multiLineSource = null;
		}
		if (flashPath != null) {
			flashPath.delete();
			flashPath = null;
		}
		if (tintSource != null) {
			tintSource.delete();
			tintSource = null;
		}
		if (highlightSource != null) {
			highlightSource.delete();
			highlightSource = null;
		}
		if (cellName != null) {
			cellName.delete();
			cellName = null;
		}
		if (cellIds != null) {
			cellIds.delete();
			cellIds = null;
		}
		super.recycle();
	}
}
