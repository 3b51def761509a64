package app.effect2.graphics;

import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * One hint of the hint director: its label and indicator, how long it waits,
 * its priority, when it may play (only while running, in the first or second
 * variant, in a variant only) and the cue it plays.
 */
public class SlotSpec extends Shadow {

	private static ObjectPool pool = new ObjectPool(SlotSpec.class);

	public int label;
	public int indicator;
	public int delay;
	public int priority;
	public boolean needsRunning;
	public boolean firstVariant;
	public boolean secondVariant;
	public boolean variantOnly;
	public Handle playKey = null;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		if (playKey != null) {
			playKey.delete();
			playKey = null;
		}
		label = indicator = delay = priority = 0;
		needsRunning = firstVariant = secondVariant = variantOnly = false;
		super.recycle();
	}
}
