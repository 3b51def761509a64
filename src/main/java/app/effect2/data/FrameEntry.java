package app.effect2.data;

import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.geom.handle.VectorHandle;
import neat.system.ObjectPool;

/**
 * An effect of a step's third layer: the scene item that fades in and out
 * with the step, and its placement.
 */
public class FrameEntry extends Shadow {

	private static ObjectPool pool = new ObjectPool(FrameEntry.class);

	public Handle effect = null;
	public VectorHandle transform = null;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		if (effect != null) {
			effect.delete();
			effect = null;
		}
		if (transform != null) {
			transform.delete();
			transform = null;
		}
		super.recycle();
	}
}
