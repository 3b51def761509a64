package engine.component;

/**
 * A part of the program that the game manager has draw each frame, before
 * the renderer shows the frame.
 */
public interface Drawable {

	public void paint();
}
