package app.graphics;

import neat.geom.handle.GeomHandle;
import neat.geom.handle.VectorHandle;

/**
 * The command of a widget effect that circles its target
 * (app.effect2.BaseEnvelopeEffect): an offset from the target, two circular
 * motions (radius, and angle step a millisecond) and the drag of its tail
 * toward its last place (a share a millisecond).
 */
public abstract class EnvelopeAction extends PooledCommand {

	public VectorHandle offset = null;
	public GeomHandle primaryRadius = null;
	public GeomHandle primaryStep = null;
	public GeomHandle secondaryRadius = null;
	public GeomHandle secondaryStep = null;
	public GeomHandle tailStep = null;

	public void recycle() {
		offset = State.dispose(offset);
		primaryRadius = State.dispose(primaryRadius);
		primaryStep = State.dispose(primaryStep);
		secondaryRadius = State.dispose(secondaryRadius);
		secondaryStep = State.dispose(secondaryStep);
		tailStep = State.dispose(tailStep);
		super.recycle();
	}
}
