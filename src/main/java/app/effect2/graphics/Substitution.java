package app.effect2.graphics;

import neat.crypt.ByteSource;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * A key a level layout puts another in place of: original stands for
 * replacement, only where it is restricted to (positive or negative) if restricted.
 */
public class Substitution extends Shadow {

	private static ObjectPool pool = new ObjectPool(Substitution.class);

	public ByteSource original = null;
	public ByteSource replacement = null;
	public boolean restricted;
	public boolean positive;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		if (original != null) {
			original.delete();
			original = null;
		}
		if (replacement != null) {
			replacement.delete();
			replacement = null;
		}
		restricted = positive = false;
		super.recycle();
	}
}
