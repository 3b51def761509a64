package app.graphics;

import neat.crypt.dump.DumpList;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * The images of a text layout (app.effect2.TextLayout): a Selector per key.
 */
public class ImageSpec extends DumpList {

	private static ObjectPool pool = new ObjectPool(ImageSpec.class);

	public static Selector _default;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}
}
