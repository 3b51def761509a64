package neat.system.graphics.renderer;

import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * The state a low-level sprite is shown in: the frame of its image strip.
 */
public class SpriteState implements Poolable {

	private static ObjectPool pool = new ObjectPool(SpriteState.class);

	public int frame = 0;

	public static SpriteState obtain() {
		return (SpriteState) pool.obtain();
	}

	/** @return the frame to show */
	public int value() {
		return frame;
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
	}

	public void recycle() {
		frame = 0;
	}
}
