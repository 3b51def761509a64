package app.editor;

import app.effect2.Board;
import app.game.GameView;
import app.scene.SceneView;

/**
 * A widget listener that is told when a check box is ticked or cleared; and,
 * through its static methods, the running program's UI scene as the screens
 * reach it (the one engine is {@link app.game.Engine}).
 */
public interface Engine extends BodyListener {

	public void onSelectionChanged(CheckBox box, boolean selected);

	/** @return the running program */
	static app.game.Engine getInstance() {
		return app.game.Engine.getInstance();
	}

	/** @return the UI scene of the running program */
	static Config getUI() {
		return getInstance().getUI();
	}

	static Board getBoard() {
		return getUI().getBoard();
	}

	static GameView getGameView() {
		return getUI().getGameView();
	}

	/** @return the stage, which makes the layers of widgets */
	static SceneView layers() {
		return getUI().getStage();
	}

	static Item getScreen(Class type) {
		return getUI().findSlotOf(type);
	}
}
