package app.scene2.node;

import neat.crypt.ByteSource;
import neat.crypt.dump.DumpList;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * A group of images drawn into one: its children (ChildEntry records), over
 * a fill colour (0xAARRGGBB; negative for none).
 */
public class GroupNode extends Shadow {

	private static ObjectPool pool = new ObjectPool(GroupNode.class);

	public DumpList children = null;
	public int fillColor = -1;
	public ByteSource anchor = null;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		if (children != null) {
			children.delete();
		}
		if (anchor != null) {
			anchor.delete();
		}
		children = null;
		fillColor = -1;
		anchor = null;
		super.recycle();
	}
}
