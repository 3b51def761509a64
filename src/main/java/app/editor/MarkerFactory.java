package app.editor;

import neat.system.ObjectPool;

/**
 * A screen of the UI scene's slots that shows its layers (Scene2.showMarkerFactory; made by a PooledLayer record).
 */
public class MarkerFactory extends Screen {

	private static ObjectPool pool = new ObjectPool(MarkerFactory.class);

	public static MarkerFactory create(Config scene) {
		MarkerFactory screen = (MarkerFactory) pool.obtain();
		screen.init(scene);
		return screen;
	}

	public void delete() {
		pool.release(this);
	}
}
