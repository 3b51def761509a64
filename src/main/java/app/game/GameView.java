package app.game;

import app.page.BaseScene;
import neat.system.ObjectPool;

/**
 * The game's scene: the one scene the program shows its game in.
 */
public class GameView extends BaseScene {

	private static ObjectPool pool = new ObjectPool(GameView.class);

	private static GameView instance = null;

	/** @return the game's scene, made on the first call */
	public static synchronized GameView getInstance() {
		if (instance == null) {
			instance = (GameView) pool.obtain();
		}
		return instance;
	}

	public void delete() {
		synchronized (GameView.class) {
			if (instance == this) {
				instance = null;
			}
		}
		pool.release(this);
	}
}
