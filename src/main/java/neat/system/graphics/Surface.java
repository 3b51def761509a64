package neat.system.graphics;

import java.awt.image.BufferedImage;

import neat.system.graphics.renderer.RenderTarget;
import neat.system.wrapper.directx.DxResource;

/**
 * A surface that frames are shown on, or images are drawn or decoded into.
 * The software back end keeps it as an image in memory; on the DirectX back
 * end it holds the wrapper's resource, which a stream decoder locks while it
 * writes into it.
 */
public class Surface implements RenderTarget {

	private BufferedImage image;

	protected DxResource resource = null;

	/** A surface with no image of its own: one a decoder writes into. */
	public Surface() {
	}

	public Surface(int width, int height) {
		image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	}

	public BufferedImage getImage() {
		return image;
	}

	/** @return the DirectX resource to write into, or null on the software back end */
	public DxResource lockResource() {
		return resource;
	}

	public void unlockResource() {
	}

	public void delete() {
		image = null;
	}
}
