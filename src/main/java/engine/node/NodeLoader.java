package engine.node;

import app.game.GameManager;
import app.scene.Animation;
import neat.core.data.ResourceLoader;
import neat.crypt.ByteSource;
import neat.crypt.ObjectList;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;
import neat.system.Poolable;
import neat.system.graphics.renderer.Canvas;
import neat.system.graphics.renderer.SceneRenderer;

/**
 * Makes the nodes of a node document (records of NodeData, by name) and
 * the animations that records name, and draws its nodes each frame while
 * it is visible, in the layer its game manager has them drawn in. Deleting the loader deletes the animations it made; each
 * node is deleted by whoever made it.
 */
public class NodeLoader implements Poolable {

	private static ObjectPool pool = new ObjectPool(NodeLoader.class);

	private GameManager manager = null;
	private SceneRenderer renderer = null;
	private ByteSource document = null;
	private boolean visible = false;
	private ObjectList nodes = null;
	private ObjectList animations = null;

	/** @return a loader whose nodes manager draws */
	public static NodeLoader obtain(GameManager manager) {
		NodeLoader loader = (NodeLoader) pool.obtain();
		loader.manager = manager;
		loader.renderer = manager.getRenderer();
		return loader;
	}

	/** Takes the nodes from the data document named document. */
	public void load(ByteSource document) {
		if (this.document != null) {
			this.document.delete();
		}
		this.document = document.copy();
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	/** @return a new node made from the record id of the document, or null if there is none */
	public Node createNode(ByteSource id) {
		Shadow record = ResourceLoader.getInstance().load(document, null, id);
		if (!(record instanceof NodeData)) {
			if (record != null) {
				record.delete();
			}
			return null;
		}
		NodeData data = (NodeData) record;
		Node node = data.type == NodeData.ANIMATED ? AnimNode.obtain()
				: data.type == NodeData.FADE ? FadeNode.obtain() : Node.obtain();
		node.init(this, renderer, data);
		data.delete();
		nodes.add(node);
		return node;
	}

	/** @return true if reference names the record of an animation */
	public boolean hasAnimation(Handle reference) {
		Shadow record = reference.resolve();
		if (record != null) {
			record.delete();
		}
		return record instanceof NodeData;
	}

	/** @return a new animation made from the record reference names */
	public Animation getAnimation(Handle reference) {
		NodeData data = (NodeData) reference.resolve();
		Canvas image = renderer.createCanvas(data.width, data.height);
		image.fillRect(0, 0, data.width, data.height, data.argb());
		data.delete();
		Animation animation = Animation.obtain(image);
		animations.add(animation);
		return animation;
	}

	GameManager getManager() {
		return manager;
	}

	void forget(Node node) {
		nodes.remove(node);
	}

	/** Hands the state of each node to the renderer. */
	public void paint() {
		for (int i = 0; i < nodes.size(); i++) {
			((Node) nodes.get(i)).paint();
		}
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		nodes = ObjectList.obtain();
		animations = ObjectList.obtain();
		visible = false;
	}

	public void recycle() {
		animations.destroyAll();
		animations.delete();
		animations = null;
		nodes.delete();
		nodes = null;
		if (document != null) {
			document.delete();
			document = null;
		}
		manager = null;
		renderer = null;
	}
}
