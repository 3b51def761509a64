package app.editor;

import app.effect2.Board;
import app.game.GameView;
import app.pool2.Context;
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

	/** @return the running effect runtime */
	default Context getEffects() {
		return Context.get();
	}

	default Context getContext() {
		return getEffects();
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

	/** Shows the dialog (a question with yes and no). */
	public void showDialog();

	/** The dialog that asks whether to keep changed settings is the dialog. */
	default void showChangeDialog() {
		showDialog();
	}

	/** Shows the confirmation (an item menu is one). */
	public void showConfirm();

	default void showConfirmDialog() {
		showConfirm();
	}

	default void showItemMenu() {
		showConfirm();
	}

	/** Shows the prompt. */
	public Prompt showPrompt();

	/** Shows the prompt (the scene has one prompt, which takes no options). */
	default Prompt showPrompt(boolean options) {
		return showPrompt();
	}

	/** Shows the view with a text field (a picker is one). */
	public FieldView showFieldView();

	public int nextInt(int bound);

	default int random(int bound) {
		return nextInt(bound);
	}

	public void playSound(ByteSource sound);

	default void play(ByteSource sound) {
		playSound(sound);
	}

	/** Sets the volume the sound plays at the next time it is fired. */
	public void prepare(ByteSource sound, float volume);

	/** Plays the sound, at the volume it was prepared with (else at full volume). */
	public void fire(ByteSource sound);

	public void scheduleRemoval(Actor actor);

	/** An actor is leaving the scene. */
	public void removeActor(Actor actor);

	public TooltipHandle createTooltip(Handle ref, TooltipListener listener);

	default TooltipHandle createHandle(Handle ref, TooltipListener listener) {
		return createTooltip(ref, listener);
	}

	default TooltipHandle attach(Handle ref, TooltipListener listener) {
		return createTooltip(ref, listener);
	}

	public void removeTooltip(TooltipHandle tooltip);

	public boolean hasActiveTooltip();

	public void setActiveTooltip(TooltipHandle tooltip);

	public void clearActiveTooltip(TooltipHandle tooltip);
}
