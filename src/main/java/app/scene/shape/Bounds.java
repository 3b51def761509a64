package app.scene.shape;

import app.core.scene.Clip;
import neat.geom.Fixed;
import neat.geom.linear.Vector3;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * A pooled rectangle of whole-number coordinates: left and top lie inside it,
 * right and bottom just outside. It is empty when it has no width or no
 * height; the operations that combine two rectangles leave an empty result
 * when they do not meet.
 */
public class Bounds implements Clip, Poolable {

	private static ObjectPool pool = new ObjectPool(Bounds.class);

	public int left;
	public int top;
	public int right;
	public int bottom;

	public static Bounds obtain() {
		return (Bounds) pool.obtain();
	}

	public static Bounds create() {
		return obtain();
	}

	// setting

	/** Sets the corners. */
	public void set(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public void setRect(int left, int top, int right, int bottom) {
		set(left, top, right, bottom);
	}

	public void setBounds(int left, int top, int right, int bottom) {
		set(left, top, right, bottom);
	}

	public void set(Bounds other) {
		set(other.left, other.top, other.right, other.bottom);
	}

	public void copyFrom(Bounds other) {
		set(other);
	}

	/** Sets a rectangle of the given size centred on (x, y). */
	public void setCentered(int x, int y, int width, int height) {
		left = x - width / 2;
		top = y - height / 2;
		right = left + width;
		bottom = top + height;
	}

	/** Makes the rectangle empty, at the origin. */
	public void clear() {
		set(0, 0, 0, 0);
	}

	public void reset() {
		clear();
	}

	/** Swaps the sides that stand the wrong way round. */
	public void normalize() {
		if (right < left) {
			int swap = left;
			left = right;
			right = swap;
		}
		if (bottom < top) {
			int swap = top;
			top = bottom;
			bottom = swap;
		}
	}

	// moving: a rectangle given around the origin is placed at (x, y)

	public void translate(int dx, int dy) {
		left += dx;
		right += dx;
		top += dy;
		bottom += dy;
	}

	public void offset(int dx, int dy) {
		translate(dx, dy);
	}

	public void setPoint(int x, int y) {
		translate(x, y);
	}

	public void setPosition(int x, int y) {
		translate(x, y);
	}

	public void moveTo(int x, int y) {
		translate(x, y);
	}

	// combining

	/** Grows this rectangle to cover other too; an empty one takes other as it is. */
	public void union(Bounds other) {
		if (!other.isValid()) {
			return;
		}
		if (!isValid()) {
			set(other);
			return;
		}
		left = Math.min(left, other.left);
		top = Math.min(top, other.top);
		right = Math.max(right, other.right);
		bottom = Math.max(bottom, other.bottom);
	}

	public void add(Bounds other) {
		union(other);
	}

	/** Cuts this rectangle down to the part that other covers too. */
	public void intersect(Bounds other) {
		left = Math.max(left, other.left);
		top = Math.max(top, other.top);
		right = Math.min(right, other.right);
		bottom = Math.min(bottom, other.bottom);
	}

	public void restrict(Bounds other) {
		intersect(other);
	}

	/** Cuts this rectangle down to the extent of the region. */
	public void restrict(app.scene.render.LayerGroup region) {
		region.restrict(this);
	}

	/** @return true if the two rectangles share some area */
	public boolean intersects(Bounds other) {
		return left < other.right && other.left < right && top < other.bottom && other.top < bottom;
	}

	/** @return the area the two rectangles share, 0 if none */
	public int overlapArea(Bounds other) {
		int width = Math.min(right, other.right) - Math.max(left, other.left);
		int height = Math.min(bottom, other.bottom) - Math.max(top, other.top);
		if (width <= 0 || height <= 0) {
			return 0;
		}
		return width * height;
	}

	// tests

	public boolean isValid() {
		return left < right && top < bottom;
	}

	public boolean hasArea() {
		return isValid();
	}

	public boolean isSet() {
		return isValid();
	}

	public boolean contains(int x, int y) {
		return x >= left && x < right && y >= top && y < bottom;
	}

	/** @return true if a square of half-side margin around (x, y) lies wholly inside */
	public boolean isInside(int x, int y, int margin) {
		return x - margin >= left && x + margin <= right && y - margin >= top && y + margin <= bottom;
	}

	/** @return true if a square of half-side margin around (x, y) meets the rectangle */
	public boolean touches(int x, int y, int margin) {
		return x + margin >= left && x - margin < right && y + margin >= top && y - margin < bottom;
	}

	public boolean contains(Vector3 point) {
		return contains((int) point.x.toLong(), (int) point.y.toLong());
	}

	/** @return true if a square of half-side margin around the point lies wholly inside */
	public boolean containsWith(Vector3 point, Fixed margin) {
		return isInside((int) point.x.toLong(), (int) point.y.toLong(), (int) margin.toLong());
	}

	/** @return true if a square of half-side margin around the point meets the rectangle */
	public boolean overlaps(Vector3 point, Fixed margin) {
		return touches((int) point.x.toLong(), (int) point.y.toLong(), (int) margin.toLong());
	}

	public boolean sameAs(Bounds other) {
		return left == other.left && top == other.top && right == other.right && bottom == other.bottom;
	}

	public int width() {
		return right - left;
	}

	public int height() {
		return bottom - top;
	}

	// copies

	/** @return a new rectangle equal to this one, for the caller to delete */
	public Bounds copy() {
		Bounds copy = obtain();
		copy.set(this);
		return copy;
	}

	public Bounds duplicate() {
		return copy();
	}

	public Bounds get() {
		return copy();
	}

	public Bounds retain() {
		return copy();
	}

	// Poolable

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
	}

	public void recycle() {
		clear();
	}
}
