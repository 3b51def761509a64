package app.effect2;

import app.scene.LayerBase;
import neat.geom.Fixed;
import neat.geom.linear.Placement;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * An effect of a step's second layer (Encounter): the scene item, its
 * placement and time base, the range its level moves in (minValue to
 * maxValue), the level's limit now and the level it shows.
 */
public class PulseSlot implements Poolable {

	private static ObjectPool pool = new ObjectPool(PulseSlot.class);

	public LayerBase effect = null;
	public Fixed baseTime = null;
	public Placement matrix = null;
	public Fixed minValue = null;
	public Fixed maxValue = null;
	public Fixed limit = null;
	public Fixed value = null;

	public static PulseSlot obtain() {
		return (PulseSlot) pool.obtain();
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		baseTime = Fixed.create();
		limit = Fixed.create();
		value = Fixed.create();
	}

	public void recycle() {
		if (effect != null) {
			effect.delete();
			effect = null;
		}
		Fixed[] values = { minValue, maxValue, baseTime, limit, value };
		for (int i = 0; i < values.length; i++) {
			if (values[i] != null) {
				values[i].delete();
			}
		}
		minValue = maxValue = baseTime = limit = value = null;
		if (matrix != null) {
			matrix.delete();
			matrix = null;
		}
	}
}
