package app.pool;

import app.editor.Actor;
import app.editor.Picker;
import app.editor.Scene2;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * The record of a name picker (app.editor.Picker): a dialog's record with the
 * reference to its text field's record.
 */
public class PickerSpec extends PooledSceneNode {

	private static ObjectPool pool = new ObjectPool(PickerSpec.class);

	public Handle field = null;

	public Actor createActor(Scene2 scene) {
		return Picker.create(scene);
	}

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		if (field != null) {
			field.delete();
			field = null;
		}
		super.recycle();
	}
}
