package app.page.element;

import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * A slot of the saved game state: its values and its records.
 */
public class EntryElement extends Shadow {

	private static ObjectPool pool = new ObjectPool(EntryElement.class);

	/** the values of the slot itself */
	public ValueElement valueNode = null;
	/** the records of the slot */
	public ItemMapElement itemMap = null;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public static EntryElement obtain() {
		return (EntryElement) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		if (valueNode != null) {
			valueNode.delete();
			valueNode = null;
		}
		if (itemMap != null) {
			itemMap.delete();
			itemMap = null;
		}
		super.recycle();
	}
}
