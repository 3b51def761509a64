package app.pool2;

import neat.geom.Fixed;
import neat.geom.linear.Matrix;
import neat.geom.linear.Vector3;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * A player of a Sequence's key values over a duration: advance() moves its
 * time on, value() is the sequence at that time, from the start again after
 * the end if the sequence repeats.
 */
public class Handle implements Poolable {

	private static ObjectPool pool = new ObjectPool(Handle.class);

	/** the sequence this handle plays, null once it let go of it */
	public Sequence context = null;

	private int duration;
	private int time;
	private Matrix result = null;

	static Handle obtain(Sequence sequence) {
		Handle handle = (Handle) pool.obtain();
		handle.context = sequence;
		return handle;
	}

	/** Back to the start. */
	void init() {
		time = 0;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public void advance(int delta) {
		time += delta;
	}

	public Vector3 value() {
		Fixed t = Fixed.obtain();
		if (duration > 0) {
			int at = time;
			if (at > duration && context.repeat) {
				at %= duration;
			}
			t.set(at).divide(duration);
		}
		Waypoint.interpolate(context.contextRef, t, result);
		t.delete();
		return result;
	}

	/** Gives the handle back to its sequence, or to the pool once the sequence let go of it. */
	public void delete() {
		if (context != null) {
			context.give(this);
		} else {
			pool.release(this);
		}
	}

	public void reuse() {
		result = Matrix.obtain();
		duration = 0;
		time = 0;
	}

	public void recycle() {
		result.delete();
		result = null;
	}
}
