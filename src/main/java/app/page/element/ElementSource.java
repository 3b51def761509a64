package app.page.element;

import neat.crypt.dump.DumpList;
import neat.crypt.dump.Shadow;
import neat.dump.core.Command;
import neat.system.ObjectPool;

/**
 * The items of a page, in order: references to the page elements.
 */
public class ElementSource extends Command {

	private static ObjectPool pool = new ObjectPool(ElementSource.class);

	public DumpList items = null;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		if (items != null) {
			items.delete();
			items = null;
		}
		super.recycle();
	}
}
