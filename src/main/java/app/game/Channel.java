package app.game;

import app.page.BaseScene;
import app.page.PooledNode;

public abstract class Channel extends PooledNode {
	public static boolean enabled = false;
	private static String errorText = "not a game view: ".intern();
	public GameView getDirector() {
		BaseScene r = GameManager.getCurrentScene();
		if ((r==null) || !(r instanceof GameView)) {
			throw new RuntimeException(errorText+r);
		}
		return (GameView) r;
	}
	public abstract void delete();
}
