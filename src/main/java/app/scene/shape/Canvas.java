package app.scene.shape;

import app.core.scene.Clip;
import neat.geom.Fixed;
import neat.geom.linear.Vector3;
import neat.geom.vector.Vector2;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * A pooled rectangle of fixed-point coordinates, from the corner min to the
 * corner max (z is not used), placed by an origin point: moving the origin
 * moves the whole rectangle. It is set when it has a width and a height.
 */
public class Canvas implements Clip, Poolable {

	private static ObjectPool pool = new ObjectPool(Canvas.class);

	public Vector3 min = null;
	public Vector3 max = null;
	private Vector3 origin = null;

	public static Canvas obtain() {
		return (Canvas) pool.obtain();
	}

	// setting

	public void set(Canvas other) {
		min.set(other.min);
		max.set(other.max);
		origin.set(other.origin);
	}

	/** Sets the corners to those of the rectangle; the origin goes to its top left. */
	public void set(Bounds bounds) {
		min.x.set(bounds.left);
		min.y.set(bounds.top);
		max.x.set(bounds.right);
		max.y.set(bounds.bottom);
		origin.set(min);
	}

	public void setClip(Bounds bounds) {
		set(bounds);
	}

	/** Moves the rectangle so that its origin is at (x, y). */
	public void setOrigin(int x, int y) {
		moveRaw(((long) x << Fixed.SHIFT) - origin.x.getX(), ((long) y << Fixed.SHIFT) - origin.y.getX());
	}

	/** Moves the rectangle so that its origin is at the point. */
	public void setOrigin(Vector3 point) {
		setOrigin(point.x, point.y);
	}

	public void setOrigin(Vector2 point) {
		setOrigin(point.x, point.y);
	}

	private void setOrigin(Fixed x, Fixed y) {
		moveRaw(x.getX() - origin.x.getX(), y.getX() - origin.y.getX());
	}

	/** Sets a rectangle of the given size centred on the origin. */
	public void setSize(Vector3 size) {
		setSize(size.x, size.y);
	}

	public void setSize(Vector2 size) {
		setSize(size.x, size.y);
	}

	private void setSize(Fixed width, Fixed height) {
		min.x.setRaw(origin.x.getX() - width.getX() / 2);
		min.y.setRaw(origin.y.getX() - height.getX() / 2);
		max.x.setRaw(min.x.getX() + width.getX());
		max.y.setRaw(min.y.getX() + height.getX());
	}

	/** Sets the rectangle between two opposite corners. */
	public void setCorners(Vector3 first, Vector3 second) {
		min.set(first);
		max.set(second);
		normalize();
	}

	public void setCorners(Vector2 first, Vector2 second) {
		min.x.setRaw(first.x.getX());
		min.y.setRaw(first.y.getX());
		max.x.setRaw(second.x.getX());
		max.y.setRaw(second.y.getX());
		normalize();
	}

	public void translate(int dx, int dy) {
		moveRaw((long) dx << Fixed.SHIFT, (long) dy << Fixed.SHIFT);
	}

	private void moveRaw(long dx, long dy) {
		min.x.setRaw(min.x.getX() + dx);
		min.y.setRaw(min.y.getX() + dy);
		max.x.setRaw(max.x.getX() + dx);
		max.y.setRaw(max.y.getX() + dy);
		origin.x.setRaw(origin.x.getX() + dx);
		origin.y.setRaw(origin.y.getX() + dy);
	}

	/** Moves the area by the offset. */
	public void apply(Vector2 offset) {
		translate((int) offset.x.toLong(), (int) offset.y.toLong());
	}

	/** Moves the area back by the offset. */
	public void applyInverse(Vector2 offset) {
		translate((int) -offset.x.toLong(), (int) -offset.y.toLong());
	}

	/** Makes the rectangle empty, at the origin of the plane. */
	public void clear() {
		min.setZero();
		max.setZero();
		origin.setZero();
	}

	/** Swaps the corner coordinates that stand the wrong way round. */
	public void normalize() {
		order(min.x, max.x);
		order(min.y, max.y);
	}

	// combining

	/** Cuts the rectangle down to the part inside bounds. */
	public void intersect(Bounds bounds) {
		min.x.setRaw(Math.max(min.x.getX(), (long) bounds.left << Fixed.SHIFT));
		min.y.setRaw(Math.max(min.y.getX(), (long) bounds.top << Fixed.SHIFT));
		max.x.setRaw(Math.min(max.x.getX(), (long) bounds.right << Fixed.SHIFT));
		max.y.setRaw(Math.min(max.y.getX(), (long) bounds.bottom << Fixed.SHIFT));
	}

	/** Grows the rectangle to cover bounds too; an unset one takes bounds as it is. */
	public void union(Bounds bounds) {
		if (!bounds.isValid()) {
			return;
		}
		if (!isSet()) {
			set(bounds);
			return;
		}
		min.x.setRaw(Math.min(min.x.getX(), (long) bounds.left << Fixed.SHIFT));
		min.y.setRaw(Math.min(min.y.getX(), (long) bounds.top << Fixed.SHIFT));
		max.x.setRaw(Math.max(max.x.getX(), (long) bounds.right << Fixed.SHIFT));
		max.y.setRaw(Math.max(max.y.getX(), (long) bounds.bottom << Fixed.SHIFT));
	}

	/** @return a new whole-number rectangle that covers this one, for the caller to delete */
	public Bounds bounds() {
		Bounds bounds = Bounds.obtain();
		bounds.set((int) (min.x.getX() >> Fixed.SHIFT), (int) (min.y.getX() >> Fixed.SHIFT),
				(int) -(-max.x.getX() >> Fixed.SHIFT), (int) -(-max.y.getX() >> Fixed.SHIFT));
		return bounds;
	}

	// tests

	public boolean isSet() {
		return min.x.lessThan(max.x) && min.y.lessThan(max.y);
	}

	public boolean isValid() {
		return isSet();
	}

	public boolean hasArea() {
		return isSet();
	}

	/** Two canvases are equal when they cover the same rectangle. */
	public boolean equals(Object other) {
		if (!(other instanceof Canvas)) {
			return false;
		}
		Canvas canvas = (Canvas) other;
		return min.x.equals(canvas.min.x) && min.y.equals(canvas.min.y)
				&& max.x.equals(canvas.max.x) && max.y.equals(canvas.max.y);
	}

	public int hashCode() {
		return ((min.x.hashCode() * 31 + min.y.hashCode()) * 31 + max.x.hashCode()) * 31 + max.y.hashCode();
	}

	// helpers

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
		min = Vector3.obtain();
		max = Vector3.obtain();
		origin = Vector3.obtain();
	}

	public void recycle() {
		min.delete();
		max.delete();
		origin.delete();
		min = max = origin = null;
	}
}
