package app.editor;

/**
 * The indicator of the UI scene's slots (Scene2.showIndicator).
 */
public abstract class Indicator extends Screen {
}
