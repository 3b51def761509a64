package app.editor;

/**
 * The spinner of the UI scene's slots (Scene2.showSpinner).
 */
public abstract class Spinner extends Screen {
}
