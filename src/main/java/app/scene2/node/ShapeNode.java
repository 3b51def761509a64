package app.scene2.node;

import neat.crypt.ByteSource;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * The background of a scene: an image (or a drawn group) shown on the back
 * layer.
 */
public class ShapeNode extends Shadow {

	private static ObjectPool pool = new ObjectPool(ShapeNode.class);

	public ByteSource resource = null;
	public GroupNode group = null;
	public float alpha = 1.0f;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		if (resource != null) {
			resource.delete();
		}
		if (group != null) {
			group.delete();
		}
		resource = null;
		group = null;
		alpha = 1.0f;
		super.recycle();
	}
}
