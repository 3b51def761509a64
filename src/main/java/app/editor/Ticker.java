package app.editor;

/**
 * The ticker of the UI scene's slots (Scene2.showTicker).
 */
public abstract class Ticker extends Screen {
}
