package neat.system.graphics.renderer;

/**
 * The colour matrix (see SceneRenderer.extractMatrix) the back end gives the
 * images it is asked to fill with it; null for none.
 */
public class LayerEffects {

	public int[] colorMatrix = null;
}
