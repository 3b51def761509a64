package app.editor;

/**
 * The meter of the UI scene's slots (Scene2.showMeter).
 */
public abstract class Meter extends Screen {
}
