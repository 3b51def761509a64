package app.core.scene;

import app.scene.shape.Bounds;
import neat.geom.Fixed;
import neat.geom.linear.Vector3;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * A pooled box of fixed-point coordinates, from the corner start to the
 * corner end, placed by an anchor point: moving the anchor moves the whole
 * box. Its x and y span the plane, z the depth. As a {@link Clip} it covers
 * its x-y extent.
 */
public class Prism implements Clip, Poolable {

	private static ObjectPool pool = new ObjectPool(Prism.class);

	public Vector3 anchor = null;
	public Vector3 start = null;
	public Vector3 end = null;

	public static Prism obtain() {
		return (Prism) pool.obtain();
	}

	// setting

	public void set(Prism other) {
		anchor.set(other.anchor);
		start.set(other.start);
		end.set(other.end);
	}

	/** Sets the corners to whole-number coordinates. */
	public void set(int startX, int startY, int startZ, int endX, int endY, int endZ) {
		start.x.set(startX);
		start.y.set(startY);
		start.z.set(startZ);
		end.x.set(endX);
		end.y.set(endY);
		end.z.set(endZ);
	}

	/** Sets the x-y extent to the rectangle; the depth stays. */
	public void set(Bounds bounds) {
		start.x.set(bounds.left);
		start.y.set(bounds.top);
		end.x.set(bounds.right);
		end.y.set(bounds.bottom);
	}

	/** Moves the box so that its anchor is at the point. */
	public void setOrigin(Vector3 point) {
		moveRaw(point.x.getX() - anchor.x.getX(), point.y.getX() - anchor.y.getX(), point.z.getX() - anchor.z.getX());
	}

	public Vector3 getOrigin() {
		return anchor;
	}

	/** Sets a box of the given size centred on the anchor. */
	public void setSize(Vector3 size) {
		start.x.setRaw(anchor.x.getX() - size.x.getX() / 2);
		start.y.setRaw(anchor.y.getX() - size.y.getX() / 2);
		start.z.setRaw(anchor.z.getX() - size.z.getX() / 2);
		end.x.setRaw(start.x.getX() + size.x.getX());
		end.y.setRaw(start.y.getX() + size.y.getX());
		end.z.setRaw(start.z.getX() + size.z.getX());
	}

	/** Sets the box between two opposite corners. */
	public void setCorners(Vector3 first, Vector3 second) {
		start.set(first);
		end.set(second);
		update();
	}

	/** Puts the box where the pose stands (its anchor there), as a layer drawn at an element's place is. */
	public void applyTransform(Vector3 pose) {
		setOrigin(pose);
	}

	public void translate(int dx, int dy, int dz) {
		moveRaw((long) dx << Fixed.SHIFT, (long) dy << Fixed.SHIFT, (long) dz << Fixed.SHIFT);
	}

	private void moveRaw(long dx, long dy, long dz) {
		add(start, dx, dy, dz);
		add(end, dx, dy, dz);
		add(anchor, dx, dy, dz);
	}

	/** Swaps the corner coordinates that stand the wrong way round. */
	public void update() {
		order(start.x, end.x);
		order(start.y, end.y);
		order(start.z, end.z);
	}

	/** Makes the box empty, at the origin of space. */
	public void reset() {
		anchor.setZero();
		start.setZero();
		end.setZero();
	}

	/** Grows the x-y extent to cover the rectangle too; an empty one takes it as it is. */
	public void union(Bounds bounds) {
		if (!bounds.isValid()) {
			return;
		}
		if (!hasArea()) {
			set(bounds);
			return;
		}
		start.x.setRaw(Math.min(start.x.getX(), (long) bounds.left << Fixed.SHIFT));
		start.y.setRaw(Math.min(start.y.getX(), (long) bounds.top << Fixed.SHIFT));
		end.x.setRaw(Math.max(end.x.getX(), (long) bounds.right << Fixed.SHIFT));
		end.y.setRaw(Math.max(end.y.getX(), (long) bounds.bottom << Fixed.SHIFT));
	}

	// tests

	/** @return true if no corner coordinate stands the wrong way round (a flat box is valid) */
	public boolean isValid() {
		return !end.x.lessThan(start.x) && !end.y.lessThan(start.y) && !end.z.lessThan(start.z);
	}

	/** @return true if the x-y extent is not empty */
	public boolean hasArea() {
		return start.x.lessThan(end.x) && start.y.lessThan(end.y);
	}

	/** @return a new box equal to this one, for the caller to delete */
	public Prism retain() {
		Prism copy = obtain();
		copy.set(this);
		return copy;
	}

	public String toString() {
		return "[" + start.x + "," + start.y + "," + start.z + " - " + end.x + "," + end.y + "," + end.z + "]";
	}

	// helpers

	private static void add(Vector3 v, long dx, long dy, long dz) {
		v.x.setRaw(v.x.getX() + dx);
		v.y.setRaw(v.y.getX() + dy);
		v.z.setRaw(v.z.getX() + dz);
	}

	private static void order(Fixed low, Fixed high) {
		if (high.lessThan(low)) {
			long swap = low.getX();
			low.setRaw(high.getX());
			high.setRaw(swap);
		}
	}

	// Poolable

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		anchor = Vector3.obtain();
		start = Vector3.obtain();
		end = Vector3.obtain();
	}

	public void recycle() {
		anchor.delete();
		start.delete();
		end.delete();
		anchor = start = end = null;
	}
}
