package engine.component;

/**
 * A part of the program that the game manager moves on each frame.
 */
public interface Updatable {

	/** @param delta milliseconds since the last frame */
	public void update(int delta);
}
