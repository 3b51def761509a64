package app.editor;

import neat.system.ObjectPool;

/**
 * The screen a PooledTile2 record makes in the UI scene (Scene2): a slot item that
 * shows and fades in and out as the scene starts and closes it.
 */
public class TileFactory extends Screen {

	private static ObjectPool pool = new ObjectPool(TileFactory.class);

	public static TileFactory create(Scene2 scene) {
		TileFactory screen = (TileFactory) pool.obtain();
		screen.attach(scene);
		return screen;
	}

	public void delete() {
		pool.release(this);
	}
}
