package neat.system.graphics.renderer;

import neat.geom.Fixed;

/**
 * The parts of a colour filter, each at its neutral value (offset 0, the
 * others 1) when not used: see SceneRenderer.buildFilterFromSpec.
 */
public class FilterSpec {

	public boolean mirror = false;
	public Fixed offset = Fixed.of(0);
	public Fixed luma = Fixed.of(1);
	public Fixed blur = Fixed.of(1);
	public Fixed scale = Fixed.of(1);
	public Fixed red = Fixed.of(1);
	public Fixed green = Fixed.of(1);
	public Fixed blue = Fixed.of(1);
}
