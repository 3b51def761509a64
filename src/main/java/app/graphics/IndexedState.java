package app.graphics;

import app.effect2.PooledShape;
import app.effect2.TimedEffect2;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/** The record of a tile overlay that makes its index the board's main index when shown (app.effect2.PooledShape). */
public class IndexedState extends State {

	private static ObjectPool pool = new ObjectPool(IndexedState.class);

	public int index;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public TimedEffect2 createEffect() {
		return PooledShape.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void reuse() {
		super.reuse();
		index = 0;
	}
}
