package app.editor;

/**
 * The help view of the UI scene's slots (Scene2.showHelpView).
 */
public abstract class HelpView extends Screen {
}
