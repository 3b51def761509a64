package app.editor;

/**
 * The scroller of the UI scene's slots (Scene2.showScroller).
 */
public abstract class Scroller extends Screen {

	public abstract void configure(boolean first, boolean second);
}
