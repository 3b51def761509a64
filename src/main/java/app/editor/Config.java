package app.editor;

import app.effect2.Board;
import app.game.GameView;
import app.scene.SceneView;
import neat.crypt.ByteSource;
import neat.crypt.dump.Handle;

/**
 * The UI scene as its actors see it (Scene2 is the one implementation):
 * what a screen factory is handed, and what the screens and widgets call on
 * their scene.
 */
public interface Config {

	/** @return the stage that shows the scene's layers */
	public SceneView getStage();

	/** @return the game the scene belongs to */
	public GameView getDirector();

	default GameView getGame() {
		return getDirector();
	}

	default GameView getGameView() {
		return getDirector();
	}

	/** @return the board being played, or null */
	public Board getSceneData();

	default Board getBoard() {
		return getSceneData();
	}

	public boolean isHidden();

	/** @return the topmost slot item of the given class, or null */
	public Item findSlotOf(Class type);

	default Item findScreen(Class type) {
		return findSlotOf(type);
	}

	default Item getScreen(Class type) {
		return findSlotOf(type);
	}

	public void showDialog();

	public void showConfirm();

	default void showConfirmDialog() {
		showConfirm();
	}

	public int nextInt(int bound);

	default int random(int bound) {
		return nextInt(bound);
	}

	public void playSound(ByteSource sound);

	default void play(ByteSource sound) {
		playSound(sound);
	}

	public void scheduleRemoval(Actor actor);

	/** An actor is leaving the scene. */
	public void removeActor(Actor actor);

	public TooltipHandle createTooltip(Handle ref, TooltipListener listener);

	default TooltipHandle createHandle(Handle ref, TooltipListener listener) {
		return createTooltip(ref, listener);
	}

	public void removeTooltip(TooltipHandle tooltip);

	public boolean hasActiveTooltip();

	public void setActiveTooltip(TooltipHandle tooltip);

	public void clearActiveTooltip(TooltipHandle tooltip);
}
