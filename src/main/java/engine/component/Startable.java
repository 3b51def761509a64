package engine.component;

/**
 * A part of the program that is started once it has its data (the game
 * manager starts it when it opens it).
 */
public interface Startable {

	public void start();
}
