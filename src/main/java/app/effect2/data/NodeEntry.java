package app.effect2.data;

import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.geom.handle.GeomHandle;
import neat.geom.handle.VectorHandle;
import neat.system.ObjectPool;

/**
 * An effect of a step's second layer: the scene item, its placement, its
 * time base, and the range (minValue to maxValue) its level moves in.
 */
public class NodeEntry extends Shadow {

	private static ObjectPool pool = new ObjectPool(NodeEntry.class);

	public Handle effect = null;
	public int baseTime;
	public VectorHandle transform = null;
	public GeomHandle minValue = null;
	public GeomHandle maxValue = null;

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
		Shadow[] records = { transform, minValue, maxValue };
		for (int i = 0; i < records.length; i++) {
			if (records[i] != null) {
				records[i].delete();
			}
		}
		transform = null;
		minValue = maxValue = null;
		baseTime = 0;
		super.recycle();
	}
}
