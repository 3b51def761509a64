package engine.scene;

import app.scene.AnimatedSprite;
import app.scene.SceneView;
import app.scene.spec.NodeSpec;
import neat.crypt.ByteSource;
import neat.geom.handle.GeomHandle;
import neat.system.ObjectPool;

/**
 * A scene layer whose picture the board's layer edits change: a scene
 * node's tree, a named animation, or a frame of its strip.
 */
public class AnimatedLayer extends AnimatedSprite {

	private static ObjectPool pool = new ObjectPool(AnimatedLayer.class);

	public static AnimatedLayer obtain(SceneView host) {
		AnimatedLayer layer = (AnimatedLayer) pool.obtain();
		layer.setHost(host);
		return layer;
	}

	/** Shows the node's tree as the scene draws it; the layer takes the node and deletes it. */
	public void setNode(NodeSpec node) {
		setModelFromResource(node);
		node.delete();
	}

	public void setFrameName(ByteSource name) {
		setAnimation(name);
	}

	public void setFrame(GeomHandle frame) {
		setFrameIndex((int) frame.value);
	}

	public void delete() {
		pool.release(this);
	}
}
