package app.page.element;

import neat.crypt.ByteSource;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * What a page screen shows: the source of its items and the item selected
 * first, by name (anchorNode, looked for among the items anchorStart up to
 * anchorEnd, at most anchorLimit of them) or else by index.
 */
public class PageSpec extends Shadow {

	private static ObjectPool pool = new ObjectPool(PageSpec.class);

	public Handle sourceRef = null;
	public ByteSource anchorNode = null;
	public int anchorStart;
	public int anchorEnd;
	public int anchorLimit;
	public int defaultIndex;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void reuse() {
		super.reuse();
		anchorStart = 0;
		anchorEnd = -1;
		anchorLimit = -1;
		defaultIndex = -1;
	}

	public void recycle() {
		if (sourceRef != null) {
			sourceRef.delete();
			sourceRef = null;
		}
		if (anchorNode != null) {
			anchorNode.delete();
			anchorNode = null;
		}
		super.recycle();
	}
}
