package neat.system.graphics;

import neat.system.graphics.renderer.RenderTarget;
import neat.system.wrapper.directx.DxResource;

/**
 * A surface that a stream decoder writes frames into. On the DirectX back
 * end it holds the wrapper's resource, which the decoder locks while it
 * writes into it; the software back end has none.
 */
public class Surface implements RenderTarget {

	protected DxResource resource = null;

	/** @return the DirectX resource to write into, or null on the software back end */
	public DxResource lockResource() {
		return resource;
	}

	public void unlockResource() {
	}

	public void delete() {
	}
}
