package app.effect2;

import neat.geom.Point;

/**
 * What holds linked nodes in order and moves them: it tells their
 * acceleration, their top speed and whether they move.
 */
public interface EffectOwner {

	public void addNode(LinkedEffectNode node);

	public void removeNode(LinkedEffectNode node);

	/** The node is recycled while still held: it leaves the owner. */
	public void detachNode(LinkedEffectNode node);

	public boolean isActive();

	/** @return the acceleration of the nodes, in units per ms per ms */
	public long getTimestamp();

	/** @return the top speed of the nodes */
	public Point getMaxSpeed();
}
