package engine.scene.node;

import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * A scene node: the model a layer shows it with (a SpriteSpec reference) and
 * its content.
 */
public class NodeSpec extends Shadow {

	private static ObjectPool pool = new ObjectPool(NodeSpec.class);

	public Handle model = null;
	public NodeContent content = null;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		if (model != null) {
			model.delete();
			model = null;
		}
		if (content != null) {
			content.delete();
			content = null;
		}
		super.recycle();
	}
}
