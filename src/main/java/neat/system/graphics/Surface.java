package neat.system.graphics;

import java.awt.image.BufferedImage;

/**
 * A surface of the screen device that a renderer shows its frames on. The
 * software back end keeps it as an image in memory.
 */
public class Surface {

	private BufferedImage image;

	public Surface(int width, int height) {
		image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	}

	public BufferedImage getImage() {
		return image;
	}

	public void delete() {
		image = null;
	}
}
