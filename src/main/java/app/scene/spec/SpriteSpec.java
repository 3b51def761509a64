package app.scene.spec;

import neat.crypt.ByteSource;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * A sprite model of a scene: an image file (path, under the scene's prefix)
 * or a composite of layers, at a size and colour mode, kept (cached) or
 * shared between scenes, and tinted (filter) when hasFilter.
 */
public class SpriteSpec extends Shadow {

	private static ObjectPool pool = new ObjectPool(SpriteSpec.class);

	public ByteSource path = null;
	public CompositeSpec composite = null;
	public boolean cached = false;
	public boolean shared = false;
	public int width = -1;
	public int height = -1;
	public int mode = -1;
	public boolean hasFilter = false;
	public int filterX = 0;
	public int filterY = 0;
	public int filterZ = 0;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		if (path != null) {
			path.delete();
		}
		if (composite != null) {
			composite.delete();
		}
		path = null;
		composite = null;
		cached = false;
		shared = false;
		width = -1;
		height = -1;
		mode = -1;
		hasFilter = false;
		filterX = 0;
		filterY = 0;
		filterZ = 0;
		super.recycle();
	}
}
