package app.effect2;

import neat.geom.Fixed;
import neat.geom.Point;
import neat.geom.linear.Vector3;
import neat.system.Poolable;

/**
 * An effect that stands at a place on the path of a board slot (a step,
 * Encounter): its slot index, its place along the slot's path, the pose
 * (position and heading) at that place, its key, and the time since it came.
 */
public abstract class EffectBase implements Poolable {

	protected Board board = null;
	private int index = -1;
	private Fixed position = null;
	private Fixed elapsed = null;
	private Vector3 transform = null;
	private long startTime;

	public void setIndex(int index) {
		this.index = index;
	}

	/** @return the slot the effect stands on */
	public int getIndex() {
		return index;
	}

	/** @return the path of the effect's slot, or null */
	public SplinePath getPath() {
		return board == null ? null : board.getLine(index);
	}

	/** Puts the effect at a place along its path. */
	public void setPosition(Point place) {
		position.set(place);
	}

	/** @return the effect's place along its path: the base its levels and times are read at */
	public Fixed getTimeBase() {
		return position;
	}

	/** @return the seconds since the effect came (a fraction counts) */
	public Fixed getElapsed() {
		elapsed.setRaw((System.currentTimeMillis() - startTime) * Fixed.ONE / 1000L);
		return elapsed;
	}

	/** @return the pose at the effect's place: the path's point there and its heading (z, degrees) */
	public Vector3 getTransform() {
		SplinePath path = getPath();
		if (path != null) {
			path.getPosition(transform, position);
			path.getAngleAt(transform.z, position);
		}
		return transform;
	}

	/** The effect left its place; a subclass shows it. */
	protected void onDetach() {
		position.set(0L);
	}

	public void reuse() {
		index = -1;
		position = Fixed.create();
		elapsed = Fixed.create();
		transform = Vector3.create();
		startTime = System.currentTimeMillis();
	}

	public void recycle() {
		position.delete();
		elapsed.delete();
		transform.delete();
		position = elapsed = null;
		transform = null;
	}
}
