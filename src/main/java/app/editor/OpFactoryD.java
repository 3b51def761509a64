package app.editor;

import neat.system.ObjectPool;

/**
 * The op factory screen a PooledFrameE record makes: the one Scene2 shows
 * while the board holds items.
 */
public class OpFactoryD extends OpFactory {

	private static ObjectPool pool = new ObjectPool(OpFactoryD.class);

	public static OpFactoryD create(Scene2 scene) {
		OpFactoryD screen = (OpFactoryD) pool.obtain();
		screen.attach(scene);
		return screen;
	}

	/** The board changed (an undo): the screen is brought up to date before the next frame. */
	public void refresh() {
		invalidate();
	}

	public void delete() {
		pool.release(this);
	}
}
