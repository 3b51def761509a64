package app.editor;

/**
 * The brush of the UI scene's slots, started and stopped on the board's row (Scene2.startBrush, stopBrush).
 */
public abstract class Brush extends Screen {

	public abstract void setRow(int row);

	public abstract void start();

	public abstract void stop();
}
