package app.editor;

/**
 * The progress screen of the UI scene's slots (Scene2.showProgress).
 */
public abstract class Progress extends Screen {
}
