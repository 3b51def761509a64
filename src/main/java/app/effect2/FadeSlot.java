package app.effect2;

import app.scene.LayerBase;
import neat.geom.linear.Placement;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * An effect of a step's third layer (Encounter): the scene item that fades
 * in and out with the step, and its placement.
 */
public class FadeSlot implements Poolable {

	private static ObjectPool pool = new ObjectPool(FadeSlot.class);

	public LayerBase effect = null;
	public Placement matrix = null;

	public static FadeSlot obtain() {
		return (FadeSlot) pool.obtain();
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
	}

	public void recycle() {
		if (effect != null) {
			effect.delete();
			effect = null;
		}
		if (matrix != null) {
			matrix.delete();
			matrix = null;
		}
	}
}
