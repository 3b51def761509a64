package app.scene;

import neat.system.ObjectPool;

/**
 * A layout group of a scene with no sprite of its own: it draws through the
 * renderer layer attached to it (attachDrawable), as a batch.
 */
public class ShapeNode extends LayoutNode {

	private static ObjectPool pool = new ObjectPool(ShapeNode.class);

	static ShapeNode obtain(SceneView host) {
		ShapeNode node = (ShapeNode) pool.obtain();
		node.setHost(host);
		return node;
	}

	public void delete() {
		pool.release(this);
	}
}
