package app.editor;

/**
 * The status view of the UI scene's slots (Scene2.showStatusView).
 */
public abstract class StatusView extends Screen {
}
