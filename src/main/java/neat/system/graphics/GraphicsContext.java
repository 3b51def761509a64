package neat.system.graphics;

import java.awt.Component;
import java.awt.Graphics2D;

/**
 * The drawing back end of the program. There is one current context, made
 * by initialize(): the DirectX back end needs its native library, which this
 * build does not have, so the context is always the Java2D software one.
 */
public abstract class GraphicsContext {

	private static GraphicsContext current = null;

	public static synchronized void initialize() {
		if (current == null) {
			current = new SoftwareGraphics();
		}
	}

	/** @return the current context, or null before initialize() */
	public static synchronized GraphicsContext current() {
		return current;
	}

	/** Shows the frames on target (null: draws off screen only). */
	public abstract void attach(Component target, int width, int height);

	/** @return the graphics to draw the next frame with */
	public abstract Graphics2D begin();

	/** Shows the frame drawn since begin(). */
	public abstract void end();
}
