package neat.system.graphics;

import neat.system.graphics.renderer.RenderTarget;

/**
 * A surface that images are drawn or decoded into; the renderer shows its
 * frames on one.
 */
public class Surface implements RenderTarget {

	public void delete() {
	}
}
