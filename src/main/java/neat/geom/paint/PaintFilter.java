package neat.geom.paint;

import neat.system.ObjectPool;

/**
 * The offset of a layer's image in a draw state (app.config.StateSpec).
 */
public class PaintFilter extends PaintBase {

	private static ObjectPool pool = new ObjectPool(PaintFilter.class);

	public static PaintFilter obtain() {
		return (PaintFilter) pool.obtain();
	}

	public void delete() {
		pool.release(this);
	}
}
