package app.pool2;

/**
 * Listens to a running effect (EmitterState.setListener): told each frame
 * the effect runs (onHit, with the milliseconds it moved on) and once when
 * it leaves the runtime (onLeave, before it is deleted).
 */
public interface Recyclable {

	public void onLeave(EmitterState state);

	public void onHit(EmitterState state, int elapsed);
}
