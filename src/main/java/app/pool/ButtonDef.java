package app.pool;

import app.editor.Actor;
import app.editor.Button;
import app.editor.Scene2;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * The record of a screen that shows one widget and closes when it is
 * pressed (app.editor.Button): the reference to the widget's record.
 */
public class ButtonDef extends PooledRenderable {

	private static ObjectPool pool = new ObjectPool(ButtonDef.class);

	public Handle widgetDef = null;

	public Actor createActor(Scene2 scene) {
		return Button.obtain(scene);
	}

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		if (widgetDef != null) {
			widgetDef.delete();
			widgetDef = null;
		}
		super.recycle();
	}
}
