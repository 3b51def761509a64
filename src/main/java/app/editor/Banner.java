package app.editor;

/**
 * The banner of the UI scene's slots (Scene2.showBanner).
 */
public abstract class Banner extends Screen {
}
