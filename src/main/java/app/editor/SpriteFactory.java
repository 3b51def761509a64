package app.editor;

import neat.system.ObjectPool;

/**
 * A screen of the UI scene's slots that shows its layers (Scene2.showSpriteFactory; made by PairBinder, PooledSprite2 and PooledSprite3 records).
 */
public class SpriteFactory extends Screen {

	private static ObjectPool pool = new ObjectPool(SpriteFactory.class);

	public static SpriteFactory create(Config scene) {
		SpriteFactory screen = (SpriteFactory) pool.obtain();
		screen.init(scene);
		return screen;
	}

	public void delete() {
		pool.release(this);
	}
}
