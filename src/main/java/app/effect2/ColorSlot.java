package app.effect2;

import app.scene.LayerBase;
import neat.geom.Fixed;
import neat.geom.linear.Placement;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * An effect of a step's first layer (Encounter): the scene item, its
 * placement, and, when flagged, the start of its own clock.
 */
public class ColorSlot implements Poolable {

	private static ObjectPool pool = new ObjectPool(ColorSlot.class);

	public LayerBase effect = null;
	public boolean flagged;
	public Fixed timer = null;
	public Placement matrix = null;

	public static ColorSlot obtain() {
		return (ColorSlot) pool.obtain();
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		flagged = false;
		timer = Fixed.create();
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
		timer.delete();
		timer = null;
	}
}
