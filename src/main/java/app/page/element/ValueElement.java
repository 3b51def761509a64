package app.page.element;

import neat.crypt.dump.Shadow;
import neat.util.data.ValueMap;
import neat.system.ObjectPool;

/**
 * The values kept for a slot or a record of the saved game state.
 */
public class ValueElement extends Shadow {

	private static ObjectPool pool = new ObjectPool(ValueElement.class);

	public ValueMap valueMap = null;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public static ValueElement obtain() {
		return (ValueElement) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		if (valueMap != null) {
			valueMap.delete();
			valueMap = null;
		}
		super.recycle();
	}
}
