package app.editor;

import app.effect2.Counter;
import app.effect2.Tile;
import app.scene.shape.Bounds;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * What a hint points out on the board, as the auto player finds it for the
 * hint popup (StateMachineWidget): a counter (target), one or two tiles to
 * swipe (tileA, tileB; aActive/cActive: the nearest ones, which the hand
 * shows), an area of the board (layout; forceRender: shade it even when it
 * is empty). It is complete once everything the hint names was found.
 */
public class Scene implements Poolable {

	private static ObjectPool pool = new ObjectPool(Scene.class);

	public boolean complete;
	public Counter target = null;
	public Tile tileA = null;
	public Tile tileB = null;
	public boolean aActive;
	public boolean cActive;
	public Bounds layout = null;
	public boolean forceRender;

	public static Scene create() {
		return (Scene) pool.obtain();
	}

	public static Scene obtain() {
		return create();
	}

	/** @return whether everything the hint names was found */
	public boolean isReady() {
		return complete;
	}

	public boolean isValid() {
		return isReady();
	}

	public void setCounter(Counter counter) {
		target = counter;
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		complete = false;
		aActive = false;
		cActive = false;
		forceRender = false;
		layout = Bounds.create();
	}

	public void recycle() {
		target = null;
		tileA = null;
		tileB = null;
		layout.delete();
		layout = null;
	}
}
