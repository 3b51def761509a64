package app.effect2.graphics;

import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * The record of a chain of elements (app.effect2.EffectRegistry): the turn of
 * its elements (degrees), their acceleration and top speed (path units per ms)
 * and their radius.
 */
public class FrameSpec extends Shadow {

	private static ObjectPool pool = new ObjectPool(FrameSpec.class);

	public int angle;
	public long acceleration;
	public int topSpeed;
	public int radius;
	/** the scene items each element shows (its three layers) */
	public Handle primaryLayer = null;
	public Handle secondaryLayer = null;
	public Handle tertiaryLayer = null;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void reuse() {
		super.reuse();
		angle = topSpeed = radius = 0;
		acceleration = 0L;
	}

	public void recycle() {
		Handle[] layers = { primaryLayer, secondaryLayer, tertiaryLayer };
		for (int i = 0; i < layers.length; i++) {
			if (layers[i] != null) {
				layers[i].delete();
			}
		}
		primaryLayer = secondaryLayer = tertiaryLayer = null;
		super.recycle();
	}
}
