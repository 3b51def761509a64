package app.effect2.graphics;

import neat.crypt.dump.DumpList;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * A group of layer edits of the board's scene (NodeLinkSpec), by name.
 */
public class ItemGroup extends DumpList {

	private static ObjectPool pool = new ObjectPool(ItemGroup.class);

	public static NodeLinkSpec _default;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}
}
