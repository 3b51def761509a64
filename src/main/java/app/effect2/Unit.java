package app.effect2;

import neat.geom.Fixed;
import neat.geom.Point;

/**
 * A unit whose speed the stage sets and for which it chooses the slots of
 * the new elements (Stage.applySpeed, choosePlacement): a chain of elements
 * on its path.
 */
public interface Unit extends UnitEntry {

	/** @return how far the unit has come along its path (0..1) */
	public Fixed getReach();

	/** @return the number of the unit's elements within reach of its front */
	public int countNearby(Point reach);

	/** @return the distance left from the unit's front to the end of its path */
	public int getDistance();

	/** Puts the unit's progress (the value the speed curve is read at) into out. */
	public void getValue(Fixed out);

	/** Puts the unit's own speed into out. */
	public void getBaseSpeed(Fixed out);

	/** @return whether the unit is being pushed back */
	public boolean isPushed();

	/** Puts the largest push factor into out. */
	public void getPushLimit(Fixed out);
}
