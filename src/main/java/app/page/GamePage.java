package app.page;

import neat.system.ObjectPool;

/**
 * The page screen the program shows: its page handler is a GameConfig.
 */
public class GamePage extends PageScreen {

	private static ObjectPool pool = new ObjectPool(GamePage.class);

	public static GamePage obtain() {
		return (GamePage) pool.obtain();
	}

	protected GameConfig createPageHandler() {
		return GameConfig.obtain();
	}

	public void delete() {
		pool.release(this);
	}
}
