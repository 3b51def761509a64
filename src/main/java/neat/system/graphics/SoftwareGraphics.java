package neat.system.graphics;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * The Java2D software back end: each frame is drawn into an image in memory,
 * then copied onto the target component.
 */
public class SoftwareGraphics extends GraphicsContext {

	private Component target = null;
	private BufferedImage frame = null;
	private Graphics2D graphics = null;

	public void attach(Component target, int width, int height) {
		this.target = target;
		frame = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	}

	public Graphics2D begin() {
		graphics = frame.createGraphics();
		return graphics;
	}

	public void end() {
		graphics.dispose();
		graphics = null;
		if (target != null && target.isShowing()) {
			Graphics screen = target.getGraphics();
			if (screen != null) {
				screen.drawImage(frame, 0, 0, target.getWidth(), target.getHeight(), null);
				screen.dispose();
			}
		}
	}
}
