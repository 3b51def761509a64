package app.graphics;

import app.effect2.Board;
import app.effect2.data.BoardData;
import app.view.View;
import neat.crypt.ByteSource;
import neat.crypt.dump.DumpList;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.dump.core.Command;
import neat.geom.Fixed;
import neat.system.ObjectPool;
import neat.util.data.ValueMap;

/**
 * A level layout, the record a board is made from: its texture pack, its
 * slot records (RecordSpec), the bounds and pace of its play, its key
 * substitutions (app.effect2.graphics.Substitution), the selection table
 * (style key by selection key), the texture sheet its spline moves on, its
 * start placement and chain frame (FrameSpec), its tile grids (GridSpec)
 * and the board's parts (award banner, hint director).
 */
public class LayoutSpec extends Command {

	private static ObjectPool pool = new ObjectPool(LayoutSpec.class);

	public Handle textureRef = null;
	public DumpList records = null;
	public Fixed startBounds = null;
	public Fixed endBounds = null;
	public Fixed midBounds = null;
	public Fixed hitBounds = null;
	public Fixed pivotBounds = null;
	public Fixed extraBounds = null;
	public Fixed fontBounds = null;
	public int rampStart;
	public int allowance;
	public int stepSpan;
	public int ticks;
	public int ticksAlt;
	public int limit;
	public int maxLevel;
	public DumpList substitutions = null;
	public ValueMap selectionTable = null;
	public ByteSource spline = null;
	public Handle startRef = null;
	public Handle frameRef = null;
	public DumpList grids = null;
	public BoardData boardData = null;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	/** @return the board that plays the layout (the game manager opens it with this record) */
	public View createView() {
		return Board.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void reuse() {
		super.reuse();
		rampStart = allowance = stepSpan = ticks = ticksAlt = limit = maxLevel = 0;
	}

	public void recycle() {
		Object[] held = { textureRef, records, startBounds, endBounds, midBounds, hitBounds, pivotBounds, extraBounds,
				fontBounds, substitutions, selectionTable, spline, startRef, frameRef, grids, boardData };
		for (int i = 0; i < held.length; i++) {
			if (held[i] != null) {
				((neat.system.Deletable) held[i]).delete();
			}
		}
		textureRef = startRef = frameRef = null;
		records = substitutions = grids = null;
		startBounds = endBounds = midBounds = hitBounds = pivotBounds = extraBounds = fontBounds = null;
		selectionTable = null;
		spline = null;
		boardData = null;
		super.recycle();
	}
}
