package app.pool2;

import neat.geom.Fixed;
import neat.system.ObjectPool;

/**
 * A tween an effect node reads: evaluate(t) moves it to t (0 at the start,
 * 1 at the end) of its course, a Waypoint; the result is the vector of
 * getContext(), value() its first coordinate.
 */
public class Effect2 extends Effect {

	private static ObjectPool pool = new ObjectPool(Effect2.class);

	Waypoint waypoint = null;

	static Effect2 obtain(Waypoint waypoint) {
		Effect2 effect = (Effect2) pool.obtain();
		effect.attach(waypoint.context.owner);
		effect.waypoint = waypoint;
		waypoint.use();
		return effect;
	}

	public void evaluate(Fixed t) {
		waypoint.valueAt(t, context);
	}

	public void update(Fixed t) {
		evaluate(t);
	}

	public void seek(Fixed t) {
		evaluate(t);
	}

	public Fixed value() {
		return context.x;
	}

	public Fixed getValue() {
		return value();
	}

	public void delete() {
		pool.release(this);
	}

	public void recycle() {
		waypoint.release();
		waypoint = null;
		super.recycle();
	}
}
