package app.game;

import app.page.BaseScene;
import app.page.PooledNode;
import neat.dump.core.Command;

public abstract class Channel extends PooledNode {
	public static boolean enabled = false;
	private static String errorText = "not a game view: ".intern();
	public GameView getDirector() {
		BaseScene scene = GameManager.getCurrentScene();
		if ((scene==null) || !(scene instanceof GameView)) {
			throw new RuntimeException(errorText+scene);
		}
		return (GameView) scene;
	}
	public GameView getGame() {
		return getDirector();
	}
	/** Keeps the record the channel was made from, through setup, which a channel sets itself up in. */
	protected void setRenderContext(Command command) {
		setup(command);
	}
	protected void setup(Command command) {
		super.setRenderContext(command);
	}
	public abstract void delete();
}
