package engine.scene;

import app.scene.AnimatedSprite;
import app.scene.SceneView;
import engine.scene.node.NodeSpec;
import neat.crypt.ByteSource;
import neat.geom.handle.GeomHandle;
import neat.system.ObjectPool;

/**
 * A scene layer whose picture the board's layer edits change: a scene
 * node's model, a named animation, or a frame of its strip.
 */
public class AnimatedLayer extends AnimatedSprite {

	private static ObjectPool pool = new ObjectPool(AnimatedLayer.class);

	public static AnimatedLayer obtain(SceneView host) {
		AnimatedLayer layer = (AnimatedLayer) pool.obtain();
		layer.setHost(host);
		return layer;
	}

	/** Shows the node's model; the layer takes the node and deletes it. */
	public void setNode(NodeSpec node) {
		if (node.model != null) {
			setModelFromSource(node.model);
		}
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
