package app.editor;

import neat.system.ObjectPool;

/**
 * The op factory screen a PooledFrameG record makes: the one Scene2 shows
 * while the board is empty.
 */
public class OpFactoryE extends OpFactory {

	private static ObjectPool pool = new ObjectPool(OpFactoryE.class);

	public static OpFactoryE create(Scene2 scene) {
		OpFactoryE screen = (OpFactoryE) pool.obtain();
		screen.attach(scene);
		return screen;
	}

	public void delete() {
		pool.release(this);
	}
}
