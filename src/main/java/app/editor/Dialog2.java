package app.editor;

import neat.system.ObjectPool;

/**
 * The dialog a PooledBrush record makes: the question of the item chooser's
 * menu button (and the scene's dialog), done once it is answered.
 */
public class Dialog2 extends Dialog {

	private static ObjectPool pool = new ObjectPool(Dialog2.class);

	public static Dialog2 create(Config scene) {
		Dialog2 dialog = (Dialog2) pool.obtain();
		dialog.init(scene);
		return dialog;
	}

	public void delete() {
		pool.release(this);
	}
}
