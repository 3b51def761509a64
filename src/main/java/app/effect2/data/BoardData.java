package app.effect2.data;

import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * The board's parts of a level layout: its award banner (a FadeData) and its
 * hint director's settings.
 */
public class BoardData extends Shadow {

	private static ObjectPool pool = new ObjectPool(BoardData.class);

	public Handle awardHandle = null;
	public Handle autoPlayHandle = null;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		if (awardHandle != null) {
			awardHandle.delete();
			awardHandle = null;
		}
		if (autoPlayHandle != null) {
			autoPlayHandle.delete();
			autoPlayHandle = null;
		}
		super.recycle();
	}
}
