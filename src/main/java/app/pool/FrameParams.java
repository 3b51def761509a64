package app.pool;

import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * Slot parameters of a hint popup (app.editor.StateMachineWidget): the
 * models of its first and second page.
 */
public class FrameParams extends ParamsBase {

	private static ObjectPool pool = new ObjectPool(FrameParams.class);

	public Handle frameA = null;
	public Handle frameB = null;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		if (frameA != null) {
			frameA.delete();
			frameA = null;
		}
		if (frameB != null) {
			frameB.delete();
			frameB = null;
		}
		super.recycle();
	}
}
