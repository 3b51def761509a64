package app.effect2.graphics;

import app.effect2.PooledNode;
import app.effect2.TimedEffect2;
import app.graphics.State;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/** The record of a tile overlay that plays its emitter on a 200 ms timer while active (app.effect2.PooledNode). */
public class PooledNodeState extends State {

	private static ObjectPool pool = new ObjectPool(PooledNodeState.class);

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public TimedEffect2 createEffect() {
		return PooledNode.obtain();
	}

	public void release() {
		pool.release(this);
	}
}
