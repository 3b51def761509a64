package app.editor;

/**
 * The toast of the UI scene's slots (Scene2.showToast).
 */
public abstract class Toast extends Screen {
}
