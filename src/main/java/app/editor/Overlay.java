package app.editor;

/**
 * The overlay of the UI scene's slots (Scene2.showOverlay).
 */
public abstract class Overlay extends Screen {

	public abstract void setFlag(boolean flag);
}
