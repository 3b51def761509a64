package engine.scene.data;

import neat.crypt.ByteSource;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * The program's display settings, read from its data: the renderer's mode,
 * whether it draws, and the part of the program the skip button leaves
 * for (the name of its record; none: no skip button).
 */
public class GameSettings extends Shadow {

	private static ObjectPool pool = new ObjectPool(GameSettings.class);

	public int mode;
	public boolean enabled;
	public ByteSource exitTarget = null;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void reuse() {
		mode = 0;
		enabled = true;
	}

	public void recycle() {
		if (exitTarget != null) {
			exitTarget.delete();
			exitTarget = null;
		}
		super.recycle();
	}
}
