package app.effect2.graphics;

import app.effect2.BaseEffect;
import app.effect2.Board;
import app.effect2.GridCellLink;
import app.graphics.PooledTask;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/** The command of a widget effect that flies to an element of a chain and follows it until it arrives (app.effect2.GridCellLink). */
public class LinkCommand extends PooledTask {

	private static ObjectPool pool = new ObjectPool(LinkCommand.class);

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public BaseEffect fail(Board board) {
		return GridCellLink.obtain(board);
	}

	public void release() {
		pool.release(this);
	}
}
