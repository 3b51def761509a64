package app.page.element;

import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * A record of a slot of the saved game state: its values.
 */
public class ItemElement extends Shadow {

	private static ObjectPool pool = new ObjectPool(ItemElement.class);

	public ValueElement valueNode = null;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public static ItemElement obtain() {
		return (ItemElement) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		if (valueNode != null) {
			valueNode.delete();
			valueNode = null;
		}
		super.recycle();
	}
}
