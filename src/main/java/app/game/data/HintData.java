package app.game.data;

import neat.crypt.ByteSource;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * The hints of a level scene: the node that shows them, and up to three
 * animations it shows in turn, each for its duration (ms), faded in and
 * out, after a start delay and with an interval between them.
 */
public class HintData extends Shadow {

	private static ObjectPool pool = new ObjectPool(HintData.class);

	public ByteSource nodeId = null;
	public Handle animation1 = null;
	public Handle animation2 = null;
	public Handle animation3 = null;
	public int duration1;
	public int duration2;
	public int duration3;
	public int startDelay;
	public int fadeInTime;
	public int fadeOutTime;
	public int interval;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void reuse() {
		duration1 = duration2 = duration3 = 0;
		startDelay = fadeInTime = fadeOutTime = interval = 0;
	}

	public void recycle() {
		if (nodeId != null) {
			nodeId.delete();
			nodeId = null;
		}
		if (animation1 != null) {
			animation1.delete();
			animation1 = null;
		}
		if (animation2 != null) {
			animation2.delete();
			animation2 = null;
		}
		if (animation3 != null) {
			animation3.delete();
			animation3 = null;
		}
		super.recycle();
	}
}
