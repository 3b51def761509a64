package neat.system.graphics.renderer;

import neat.crypt.ByteSource;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * A text shown on a scene: its words, their size in pixels, the place of
 * its top left corner and the scene layer it is drawn in.
 */
public class RenderText extends Shadow {

	private static ObjectPool pool = new ObjectPool(RenderText.class);

	public ByteSource text = null;
	public int size = 16;
	public int x = 0;
	public int y = 0;
	public ByteSource layer = null;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void reuse() {
		super.reuse();
		size = 16;
		x = 0;
		y = 0;
	}

	public void recycle() {
		if (text != null) {
			text.delete();
			text = null;
		}
		if (layer != null) {
			layer.delete();
			layer = null;
		}
		super.recycle();
	}
}
