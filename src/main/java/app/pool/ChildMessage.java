package app.pool;

import app.editor.Actor;
import app.editor.Scene2;
import app.editor.StateNode;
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

	public Actor createActor(Scene2 scene) {
		return StateNode.obtain(scene);
	}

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
