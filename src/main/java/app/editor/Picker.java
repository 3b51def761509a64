package app.editor;

import neat.system.ObjectPool;

/**
 * The name picker a PickerSpec record makes: a field to type a name in, with
 * an accept and a cancel button. A name its screen refuses is rejected: the
 * picker closes without it.
 */
public class Picker extends FieldView {

	private static ObjectPool pool = new ObjectPool(Picker.class);

	public boolean isAccepted() {
		return isConfirmed();
	}

	/** The typed name was refused: the picker takes its answer back and closes. */
	public void reject() {
		dismiss();
		close();
	}

	public static Picker create(Config scene) {
		Picker picker = (Picker) pool.obtain();
		picker.init(scene);
		return picker;
	}

	public void delete() {
		pool.release(this);
	}
}
