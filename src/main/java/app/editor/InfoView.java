package app.editor;

/**
 * The info view of the UI scene's slots (Scene2.showInfoView).
 */
public abstract class InfoView extends Screen {
}
