package neat.system.graphics.renderer;

/**
 * A sprite of the back end: its image strip, kept in a slot.
 */
public class LoadRequest {

	/** the slot the back end keeps the sprite in */
	public final int id;

	public final Canvas strip;

	public LoadRequest(int id, Canvas strip) {
		this.id = id;
		this.strip = strip;
	}
}
