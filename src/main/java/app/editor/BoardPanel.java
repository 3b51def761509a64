package app.editor;

/**
 * The board panel of the UI scene's slots (Scene2.showBoardPanel).
 */
public abstract class BoardPanel extends Screen {
}
