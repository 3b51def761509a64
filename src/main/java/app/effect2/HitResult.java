package app.effect2;

import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * A result of the active edit (Clock): the tiles of one run of a kind that
 * the player's move completed, with the grade of the move (0 the least run,
 * 1 a longer one, 2 a run longer than that).
 */
public class HitResult implements Poolable {

	private static ObjectPool pool = new ObjectPool(HitResult.class);

	private int index;
	private char symbol;
	private int count;
	private int grade;

	public static HitResult obtain(int index, char symbol, int count, int least) {
		HitResult result = (HitResult) pool.obtain();
		result.index = index;
		result.symbol = symbol;
		result.count = count;
		result.grade = count <= least ? 0 : count <= least + 1 ? 1 : 2;
		return result;
	}

	/** @return the kind index of the run's tiles */
	public int getIndex() {
		return index;
	}

	public char getSymbol() {
		return symbol;
	}

	/** @return the number of tiles of the run */
	public int getCount() {
		return count;
	}

	public int getGrade() {
		return grade;
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
	}

	public void recycle() {
		index = count = grade = 0;
	}
}
