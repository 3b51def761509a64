package neat.system.graphics.renderer;

import neat.geom.Fixed;

/**
 * The parts of a colour filter, each left null when not used: see
 * SceneRenderer.buildFilter.
 */
public class CompositeSpec {

	public boolean mirror = false;
	public Fixed offset = null;
	public Fixed luma = null;
	public Fixed blur = null;
	public Fixed scale = null;
	public Fixed red = null;
	public Fixed green = null;
	public Fixed blue = null;
}
