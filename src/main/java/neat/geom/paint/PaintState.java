package neat.geom.paint;

import neat.system.ObjectPool;

/**
 * The offset a layer keeps between frames: its blend and draw offsets.
 */
public class PaintState extends PaintBase {

	private static ObjectPool pool = new ObjectPool(PaintState.class);

	public static PaintState obtain() {
		return (PaintState) pool.obtain();
	}

	public void delete() {
		pool.release(this);
	}
}
