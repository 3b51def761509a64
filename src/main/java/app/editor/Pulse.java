package app.editor;

/**
 * The pulse of the UI scene's slots, which buffers (Scene2.isBuffering, isBufferDone).
 */
public abstract class Pulse extends Screen {

	public abstract boolean isBuffering();

	public abstract boolean isBufferDone();
}
