/*
 * Declares four callbacks for hits, touch begins, touch ends and cancels on a joint, reporting a
 * boolean result except for cancel.
 */
package app.effect2;

import neat.geom.Point;
import neat.geom.transform.Transform;

public interface InteractionListener
{
	boolean handleHit(
		SplinePath joint,
		Transform locator);

	boolean handleBegin(
		SplinePath joint,
		Transform locator,
		Point touch);

	boolean handleEnd(
		SplinePath joint,
		Transform locator,
		Point touch);

	/**
	 * Takes no locator or touch point.
	 */
	void handleCancel(SplinePath joint);
}
