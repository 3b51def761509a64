package app.effect2.data;

import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.geom.handle.VectorHandle;
import neat.system.ObjectPool;

/**
 * An effect of a step's first layer: the scene item it shows, its placement,
 * and whether it runs its own clock (started timer milliseconds ahead).
 */
public class LayerEntry extends Shadow {

	private static ObjectPool pool = new ObjectPool(LayerEntry.class);

	public Handle effect = null;
	public boolean flagged;
	public int timer;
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
		flagged = false;
		timer = 0;
		super.recycle();
	}
}
