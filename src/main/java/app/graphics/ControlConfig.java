package app.graphics;

import neat.crypt.ByteSource;
import neat.crypt.dump.Shadow;
import neat.geom.handle.GeomHandle;
import neat.system.ObjectPool;

/**
 * The settings of the ambient sound envelope (app.effect2.EnvelopeEffect):
 * attack, hold and decay times, the primary voice (a sound group) with the
 * weight range it sweeps and the delay between sweeps, and the secondary
 * voice played at random times from secondaryMin to secondaryMax.
 */
public class ControlConfig extends Shadow {

	private static ObjectPool pool = new ObjectPool(ControlConfig.class);

	public boolean enabled;
	public int attack;
	public int hold;
	public int decay;
	public ByteSource primaryVoice = null;
	public GeomHandle primaryFrom = null;
	public GeomHandle primaryTo = null;
	public int primaryDelay;
	public ByteSource secondaryVoice = null;
	public int secondaryMin;
	public int secondaryMax;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		Object[] held = { primaryVoice, primaryFrom, primaryTo, secondaryVoice };
		for (int i = 0; i < held.length; i++) {
			if (held[i] != null) {
				((neat.system.Deletable) held[i]).delete();
			}
		}
		primaryVoice = secondaryVoice = null;
		primaryFrom = primaryTo = null;
		enabled = false;
		attack = hold = decay = primaryDelay = secondaryMin = secondaryMax = 0;
		super.recycle();
	}
}
