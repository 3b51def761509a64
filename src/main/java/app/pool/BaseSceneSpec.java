package app.pool;

import app.editor.Actor;
import app.editor.BaseScene;
import app.editor.Scene2;
import neat.crypt.dump.DumpList;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * The record of the UI scene's base (app.editor.BaseScene): its buttons'
 * records, and for each button (by name) the
 * slot record the button shows; and the button that opens the scene's layout
 * editor.
 */
public class BaseSceneSpec extends Message {

	private static ObjectPool pool = new ObjectPool(BaseSceneSpec.class);

	public DumpList buttons = null;
	public DumpList targets = null;
	public Handle editor = null;

	public Actor createActor(Scene2 scene) {
		return BaseScene.create(scene);
	}

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		if (buttons != null) {
			buttons.delete();
			buttons = null;
		}
		if (targets != null) {
			targets.delete();
			targets = null;
		}
		if (editor != null) {
			editor.delete();
			editor = null;
		}
		super.recycle();
	}
}
