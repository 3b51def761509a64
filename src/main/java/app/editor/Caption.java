package app.editor;

/**
 * The caption of the UI scene's slots (Scene2.showCaption).
 */
public abstract class Caption extends Screen {
}
