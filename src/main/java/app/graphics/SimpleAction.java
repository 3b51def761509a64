package app.graphics;

import app.effect2.BaseEffect;
import app.effect2.Board;
import app.effect2.SimpleEffect;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/** The command of a widget effect that circles the board's pointer (app.effect2.SimpleEffect). */
public class SimpleAction extends EnvelopeAction {

	private static ObjectPool pool = new ObjectPool(SimpleAction.class);

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public BaseEffect fail(Board board) {
		return SimpleEffect.obtain(board);
	}

	public void release() {
		pool.release(this);
	}
}
