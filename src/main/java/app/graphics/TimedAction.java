package app.graphics;

import app.effect2.BaseEffect;
import app.effect2.Board;
import app.effect2.TimedEffect;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/** The command of a widget effect that flies to the chain's current element and ends there (app.effect2.TimedEffect). */
public class TimedAction extends PooledTask {

	private static ObjectPool pool = new ObjectPool(TimedAction.class);

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public BaseEffect fail(Board board) {
		return TimedEffect.obtain(board);
	}

	public void release() {
		pool.release(this);
	}
}
