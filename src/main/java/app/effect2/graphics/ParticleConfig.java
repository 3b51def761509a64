package app.effect2.graphics;

import app.effect2.ParticleEmitter;
import app.effect2.TimedEffect2;
import app.graphics.State;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/** The record of a tile overlay that refreshes the board's tiles one by one, every interval milliseconds (app.effect2.ParticleEmitter). */
public class ParticleConfig extends State {

	private static ObjectPool pool = new ObjectPool(ParticleConfig.class);

	public int interval;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public TimedEffect2 createEffect() {
		return ParticleEmitter.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void reuse() {
		super.reuse();
		interval = 0;
	}
}
