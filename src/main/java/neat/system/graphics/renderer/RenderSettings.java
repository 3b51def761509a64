package neat.system.graphics.renderer;

/**
 * The settings the software back end draws with.
 */
public class RenderSettings {

	/** draws only inside each layer's clip rectangle */
	public boolean clipping = true;

	/** the opacity of all that is drawn, 0 to 1 */
	public float opacity = 1.0f;
}
