package app.graphics;

import neat.crypt.ByteSource;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * A slot record of a level layout (LayoutSpec.records): the key pair it is
 * selected by, its text state, the play rules of the slot (steps, looping,
 * retries, threshold, flags), its scene style and its drawer.
 */
public class RecordSpec extends Shadow {

	private static ObjectPool pool = new ObjectPool(RecordSpec.class);

	public ByteSource keyA = null;
	public ByteSource keyB = null;
	public Handle textRef = null;
	public int stepCount = -1;
	public boolean looped;
	public int retryCount = -1;
	public int threshold = -1;
	public boolean reversedFlag;
	public boolean clippedFlag = true;
	public boolean repeatingFlag = true;
	public boolean frozenFlag;
	public Handle styleRef = null;
	public Handle drawRef = null;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		if (keyA != null) {
			keyA.delete();
		}
		if (keyB != null) {
			keyB.delete();
		}
		if (textRef != null) {
			textRef.delete();
		}
		if (styleRef != null) {
			styleRef.delete();
		}
		if (drawRef != null) {
			drawRef.delete();
		}
		keyA = keyB = null;
		textRef = styleRef = drawRef = null;
		stepCount = retryCount = threshold = -1;
		looped = reversedFlag = frozenFlag = false;
		clippedFlag = repeatingFlag = true;
		super.recycle();
	}
}
