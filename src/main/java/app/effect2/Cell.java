package app.effect2;

import app.effect2.graphics.CellSpec;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * The cell of a board slot: it stands on the slot's path, has a level (the
 * board looks for items in the cells of the lowest level first) and is busy
 * for a while each time it is set going (reset); its time runs while it is
 * enabled and not paused.
 */
public class Cell implements Poolable {

	private static ObjectPool pool = new ObjectPool(Cell.class);

	private Board board = null;
	private int index;
	private int level;
	private int busyTime;
	private int remaining;
	private boolean enabled;
	private boolean paused;

	public static Cell obtain(Board board) {
		Cell cell = (Cell) pool.obtain();
		cell.board = board;
		return cell;
	}

	/** Puts the cell on slot index, whose path is path. */
	public void attach(int index, SplinePath path) {
		this.index = index;
	}

	public void bind(CellSpec spec) {
		level = spec.level;
		busyTime = spec.busyTime;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getIndex() {
		return index;
	}

	public int getLevel() {
		return level;
	}

	/** Runs the cell's time on by ms milliseconds. */
	public void update(int ms) {
		if (enabled && !paused && remaining > 0) {
			remaining = Math.max(0, remaining - ms);
		}
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	/** Sets the cell going: it is busy for its busy time. */
	public void reset() {
		remaining = busyTime;
	}

	/** Ends the cell's busy time. */
	public void flush() {
		remaining = 0;
	}

	public boolean isBusy() {
		return enabled && remaining > 0;
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		index = -1;
		level = busyTime = remaining = 0;
		enabled = paused = false;
	}

	public void recycle() {
		if (board != null) {
			board.removeCell(this);
		}
		board = null;
	}
}
