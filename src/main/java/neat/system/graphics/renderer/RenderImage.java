package neat.system.graphics.renderer;

/**
 * An image made by the renderer from a resource's bytes.
 */
public interface RenderImage {

	/** @return the bytes the image takes in memory */
	public int memorySize();
}
