package app.editor;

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

	public boolean isHidden();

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

	public void setActiveTooltip(TooltipHandle tooltip);

	public void clearActiveTooltip(TooltipHandle tooltip);
}
