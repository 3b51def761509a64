package neat.geom.shape;

import neat.geom.Fixed;
import neat.geom.Point;
import neat.geom.vector.Vector2;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * A pooled line segment in the plane from start to end. Read as a Point it
 * is its end; update() refreshes its length after the ends change.
 */
public class Segment implements Point, Poolable {

	private static ObjectPool pool = new ObjectPool(Segment.class);

	public Vector2 start = null;
	public Vector2 end = null;

	/** length from start to end, as of the last update() */
	Fixed length = null;

	public static Segment obtain() {
		return (Segment) pool.obtain();
	}

	/** Sets the segment from the origin to the point. */
	public Segment assign(Point value) {
		long ex = value.getX();
		long ey = value.getY();
		start.set(0L, 0L);
		end.x.setRaw(ex);
		end.y.setRaw(ey);
		return update();
	}

	/** Refreshes the length from the ends. */
	public Segment update() {
		length.setRaw(Math.round(Math.hypot(end.x.getX() - start.x.getX(), end.y.getX() - start.y.getX())));
		return this;
	}

	// Point: the end

	public long getX() {
		return end.x.getX();
	}

	public long getY() {
		return end.y.getX();
	}

	public long getCoord(int index) {
		return index == 0 ? getX() : getY();
	}

	public Segment assign(Fixed target) {
		return assign((Point) target);
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		start = Vector2.obtain();
		end = Vector2.obtain();
		length = Fixed.obtain();
	}

	public void recycle() {
		start.delete();
		end.delete();
		length.delete();
		start = end = null;
		length = null;
	}
}
