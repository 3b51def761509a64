/*
 * Tracks one point on a Segment. set(Segment) binds the segment and puts the point at its start,
 * set(Point) then moves it a distance along the segment, and getX/getY read the point. The segment
 * must be bound before a distance is set.
 */
package neat.geom.shape;

import neat.geom.Fixed;
import neat.geom.Point;
import neat.geom.vector.Vector2;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * A pooled point on a segment, at a distance from its start toward its end.
 */
public class SegmentCursor implements Point, Poolable {

	private static ObjectPool pool = new ObjectPool(SegmentCursor.class);

	private Segment segment = null;
	private Vector2 point = null;

	public static SegmentCursor obtain() {
		return (SegmentCursor) pool.obtain();
	}

	public SegmentCursor set(Segment segment) {
		this.segment = segment;
		point.set(segment.start);
		return this;
	}

	/** Puts the point at the distance from the segment's start toward its end. */
	public SegmentCursor set(Point distance) {
		// The point restarts from start on each call, so distances don't add up; with a zero
		// length it stays at start.
		point.set(segment.start);
		long length = segment.length.getX();
		if (length != 0) {
			// Distance and length are both raw fixed values, so their ratio is the share of the
			// way. For start (0,0), end (30,40) raw and length 50, a distance of 25 gives share
			// 0.5 and the point (15,20). A share above 1 goes past end.
			double share = (double) distance.getX() / length;
			point.x.setRaw(point.x.getX() + Math.round((segment.end.x.getX() - segment.start.x.getX()) * share));
			point.y.setRaw(point.y.getX() + Math.round((segment.end.y.getX() - segment.start.y.getX()) * share));
		}
		return this;
	}

	public long getX() {
		return point.x.getX();
	}

	public long getY() {
		return point.y.getX();
	}

	public long getCoord(int index) {
		return index == 0 ? getX() : getY();
	}

	public SegmentCursor assign(Fixed target) {
		return set((Point) target);
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		point = Vector2.obtain();
	}

	public void recycle() {
		point.delete();
		point = null;
		segment = null;
	}
}
