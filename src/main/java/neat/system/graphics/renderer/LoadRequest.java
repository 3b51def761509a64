package neat.system.graphics.renderer;

/**
 * A sprite of the back end: an image strip cut into frames of one size.
 */
public class LoadRequest {

	/** the slot the back end keeps the sprite in */
	public final int id;

	public final Canvas strip;
	public final int frameWidth;
	public final int frameHeight;

	public LoadRequest(int id, Canvas strip, int frameWidth, int frameHeight) {
		this.id = id;
		this.strip = strip;
		this.frameWidth = Math.max(1, frameWidth);
		this.frameHeight = Math.max(1, frameHeight);
	}

	public int getFrameCount() {
		return (strip.getWidth() / frameWidth) * (strip.getHeight() / frameHeight);
	}
}
