package app.page.element;

import neat.crypt.ByteSource;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.dump.core.Command;
import neat.system.ObjectPool;

/**
 * A page item that asks the game-state session to open the view of a layer
 * element (optionally with an overlay, after the other views are flushed,
 * and handing on the saved records that sourceA and sourceB name).
 */
public class RequestElement extends Command {

	private static ObjectPool pool = new ObjectPool(RequestElement.class);

	/** the layer element to open */
	public Handle layer = null;
	public boolean forceReload;
	public ByteSource sourceA = null;
	public ByteSource sourceB = null;
	/** the overlay element shown on the layer, or null */
	public Handle overlay = null;

	/** @return a new record of the layer element asked for, or null */
	public Shadow resolve() {
		return layer == null ? null : layer.resolve();
	}

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void reuse() {
		super.reuse();
		forceReload = false;
	}

	public void recycle() {
		Object[] parts = { layer, sourceA, sourceB, overlay };
		for (int i = 0; i < parts.length; i++) {
			if (parts[i] != null) {
				((neat.system.Deletable) parts[i]).delete();
			}
		}
		layer = overlay = null;
		sourceA = sourceB = null;
		super.recycle();
	}
}
