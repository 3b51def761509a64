package app.pool2;

import neat.crypt.ObjectList;
import neat.geom.Fixed;
import neat.geom.linear.Vector3;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * One drawn course of a Navigation's tween: its key values, each picked at
 * random between the navigation's start and end value for that key. The
 * effects reading it count as its users.
 */
public class Waypoint implements Poolable {

	private static ObjectPool pool = new ObjectPool(Waypoint.class);

	/** the navigation that keeps this course, null once it let go of it */
	public Navigation context = null;

	private ObjectList points = null;
	private int users;

	/**
	 * Draws a course of the navigation's tween; a navigation without key
	 * values takes the course of done.
	 */
	static Waypoint obtain(Navigation navigation, Effect2 done) {
		Waypoint waypoint = (Waypoint) pool.obtain();
		waypoint.context = navigation;
		ObjectList start = navigation.startPath;
		if (start.isEmpty() && done != null) {
			start = done.waypoint.points;
		}
		for (int i = 0; i < start.size(); i++) {
			Vector3 low = (Vector3) start.get(i);
			Vector3 high = i < navigation.endPath.size() ? (Vector3) navigation.endPath.get(i) : low;
			Vector3 point = Vector3.obtain();
			pick(navigation.owner, point.x, low.x, high.x);
			pick(navigation.owner, point.y, low.y, high.y);
			pick(navigation.owner, point.z, low.z, high.z);
			waypoint.points.add(point);
		}
		return waypoint;
	}

	/** Sets out to a random value from low up to high. */
	static void pick(Context owner, Fixed out, Fixed low, Fixed high) {
		owner.randomize(out);
		Fixed span = Fixed.obtain().set(high).subtract(low);
		out.multiply(span).add(low);
		span.delete();
	}

	public boolean isInUse() {
		return users > 0;
	}

	void use() {
		users++;
	}

	/** One user less; the last one gives the course back to its navigation, or deletes it. */
	void release() {
		if (--users > 0) {
			return;
		}
		if (context == null) {
			delete();
		} else {
			context.push(this);
		}
	}

	/** Sets out to the course at t (0 to 1), straight between its key values. */
	void valueAt(Fixed t, Vector3 out) {
		interpolate(points, t, out);
	}

	/** Sets out to the point at t (0 to 1) of the key points, evenly spaced, joined by straight lines. */
	static void interpolate(ObjectList points, Fixed t, Vector3 out) {
		int count = points.size();
		if (count == 0) {
			out.setZero();
			return;
		}
		long at = Math.max(0L, Math.min(t.getRaw(), Fixed.ONE)) * (count - 1);
		int index = (int) (at >> Fixed.SHIFT);
		Vector3 a = (Vector3) points.get(index);
		out.set(a);
		if (index + 1 < count) {
			Fixed part = Fixed.obtain().setRaw(at & (Fixed.ONE - 1));
			Vector3 step = Vector3.obtain().set((Vector3) points.get(index + 1)).subtract(a).scale(part);
			out.add(step);
			step.delete();
			part.delete();
		}
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		users = 0;
		points = ObjectList.obtain();
	}

	public void recycle() {
		points.destroyAll();
		points.delete();
		points = null;
		context = null;
	}
}
