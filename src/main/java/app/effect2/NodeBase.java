package app.effect2;

import neat.geom.Fixed;
import neat.geom.Point;
import neat.geom.linear.Vector3;
import neat.system.Poolable;

/**
 * A node on a path: where it stands along its path (a distance), which is also
 * its place in the order of the nodes of the path.
 */
public abstract class NodeBase implements Poolable {

	private SplinePath path = null;
	private Fixed position = null;
	private Fixed angle = null;

	/** @return the path the node stands on, null if none */
	public SplinePath getPath() {
		return path;
	}

	public void setPath(SplinePath path) {
		this.path = path;
	}

	/** @return the distance along the path */
	public Fixed getPosition() {
		return position;
	}

	/** Puts where the node stands on its path (x, y and heading) in result. */
	public void getPosition(Vector3 result) {
		path.getPosition(result, position);
	}

	/** @return the place of the node in the order of its path's nodes: its position */
	public Point getNode() {
		return getPosition();
	}

	public void setPosition(Point position) {
		this.position.set(position);
	}

	/** @return the heading of the path where the node stands (degrees), 0 without a path */
	public Point getOrigin() {
		if (path == null) {
			angle.set(0L);
		} else {
			path.getAngleAt(angle, position);
		}
		return angle;
	}

	/** @return the time the node was made, by which equal nodes are ordered */
	public abstract long getTimestamp();

	public void reuse() {
		position = Fixed.obtain();
		angle = Fixed.obtain();
	}

	public void recycle() {
		path = null;
		position.delete();
		position = null;
		angle.delete();
		angle = null;
	}
}
