package app.editor;

import neat.system.ObjectPool;

/**
 * The menu a PooledFrameB record makes: the confirmation the item chooser
 * shows when it leaves with progress kept.
 */
public class ItemMenu extends Confirm {

	private static ObjectPool pool = new ObjectPool(ItemMenu.class);

	public static ItemMenu create(Config scene) {
		ItemMenu menu = (ItemMenu) pool.obtain();
		menu.init(scene);
		return menu;
	}

	public void delete() {
		pool.release(this);
	}
}
