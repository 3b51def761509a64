package app.editor;

/**
 * The grid screen of the UI scene's slots (Scene2.showGrid).
 */
public abstract class Grid extends Screen {
}
