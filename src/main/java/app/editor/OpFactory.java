package app.editor;

/**
 * The screen of the UI scene's slots that Scene2.showOpFactory shows (one record for a board with items, one for an empty board).
 */
public abstract class OpFactory extends Screen {
}
