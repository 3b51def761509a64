package app.effect2.graphics;

import app.effect2.spec.ElementSpec;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * An edit of a layer of the board's scene that also names a scene node
 * (app.scene.spec.NodeSpec) whose tagged children are the scene's markers.
 */
public class NodeLinkSpec extends ElementSpec {

	private static ObjectPool pool = new ObjectPool(NodeLinkSpec.class);

	public Handle nodeRef = null;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		if (nodeRef != null) {
			nodeRef.delete();
			nodeRef = null;
		}
		super.recycle();
	}
}
