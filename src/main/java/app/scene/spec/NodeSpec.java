package app.scene.spec;

import neat.crypt.ByteSource;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * A scene tree (SceneView.createNode draws it into an image): its root node,
 * whose children (Child records) each show the sprite model of a record at
 * a place, and the name of the image it makes (source), under which the
 * scene's cache keeps it.
 */
public class NodeSpec extends Shadow {

	private static ObjectPool pool = new ObjectPool(NodeSpec.class);

	public Child root = null;
	public ByteSource source = null;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	/** Names the image the tree makes; null: it is not kept. */
	public void setSource(ByteSource source) {
		if (this.source != null) {
			this.source.delete();
		}
		this.source = source == null ? null : source.copy();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		if (root != null) {
			root.delete();
			root = null;
		}
		setSource(null);
		super.recycle();
	}
}
