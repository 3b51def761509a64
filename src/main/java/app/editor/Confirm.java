package app.editor;

import neat.system.ObjectPool;

/**
 * The confirmation a PooledMarker record makes: a dialog whose screen only
 * waits for it to be answered (finished).
 */
public class Confirm extends Dialog {

	private static ObjectPool pool = new ObjectPool(Confirm.class);

	/** @return whether the confirmation was answered */
	public boolean isFinished() {
		return isDone();
	}

	public static Confirm create(Config scene) {
		Confirm confirm = (Confirm) pool.obtain();
		confirm.init(scene);
		return confirm;
	}

	public void delete() {
		pool.release(this);
	}
}
