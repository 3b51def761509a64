package app.editor;

/**
 * The motion of the UI scene (Scene2.activateMotion, stepMotion): an actor started, then stepped until it is finished.
 */
public abstract class Cursor extends Item {

	public abstract void start();

	public abstract void step();
}
