package app.effect2.data;

import app.effect2.SwitchTransition;
import app.effect2.TimedEffect2;
import app.graphics.State;
import neat.crypt.ByteSource;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * The record of a switch on a tile (app.effect2.SwitchTransition): its two
 * layers (the second an animation of frameCount frames), the time its
 * show (enterValue) and hide (exitValue) animations take, in milliseconds,
 * and the sounds they end with.
 */
public class SwitchData extends State {

	private static ObjectPool pool = new ObjectPool(SwitchData.class);

	public Handle primaryLayer = null;
	public Handle secondaryLayer = null;
	public int delay;
	public int enterValue;
	public int exitValue;
	public int frameCount;
	public ByteSource enterSound = null;
	public ByteSource exitSound = null;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public TimedEffect2 createEffect() {
		return SwitchTransition.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void reuse() {
		super.reuse();
		delay = enterValue = exitValue = frameCount = 0;
	}

	public void recycle() {
		if (primaryLayer != null) {
			primaryLayer.delete();
			primaryLayer = null;
		}
		if (secondaryLayer != null) {
			secondaryLayer.delete();
			secondaryLayer = null;
		}
		if (enterSound != null) {
			enterSound.delete();
			enterSound = null;
		}
		if (exitSound != null) {
			exitSound.delete();
			exitSound = null;
		}
		super.recycle();
	}
}
