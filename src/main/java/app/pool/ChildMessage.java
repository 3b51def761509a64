package app.pool;

import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * The record of a screen that shows one widget (app.editor.StateNode): the
 * reference to the widget's record.
 */
public class ChildMessage extends Message {

	private static ObjectPool pool = new ObjectPool(ChildMessage.class);

	public Handle child = null;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		if (child != null) {
			child.delete();
			child = null;
		}
		super.recycle();
	}
}
