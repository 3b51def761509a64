package app.editor;

/**
 * The counter screen of the UI scene's slots (Scene2.showCounter).
 */
public abstract class Counter extends Screen {
}
