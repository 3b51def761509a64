package app.scene.spec;

import neat.crypt.ByteSource;
import neat.crypt.dump.DumpList;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * An image built of layers (LayerSpec records), drawn over a background
 * colour (0xAARRGGBB; negative for none) and cut out by a mask image.
 */
public class CompositeSpec extends Shadow {

	private static ObjectPool pool = new ObjectPool(CompositeSpec.class);

	public DumpList layers = null;
	public int background = -1;
	public ByteSource maskPath = null;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		if (layers != null) {
			layers.delete();
		}
		if (maskPath != null) {
			maskPath.delete();
		}
		layers = null;
		background = -1;
		maskPath = null;
		super.recycle();
	}
}
