package app.editor;

/**
 * The trigger of the UI scene's slots (Scene2.showTrigger).
 */
public abstract class Trigger extends Screen {

	public abstract void trigger();
}
