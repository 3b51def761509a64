package engine.scene;

import app.scene.SceneView;
import app.scene.spec.NodeSpec;
import neat.crypt.ByteSource;
import neat.geom.handle.GeomHandle;
import neat.system.ObjectPool;

/**
 * An animated layer that stands for one slot of a row of slots (slot): the
 * board's edits of other slots pass it by.
 */
public class SlotLayer extends AnimatedLayer {

	private static ObjectPool pool = new ObjectPool(SlotLayer.class);

	public int slot;

	public static SlotLayer obtain(SceneView host, int slot) {
		SlotLayer layer = (SlotLayer) pool.obtain();
		layer.setHost(host);
		layer.slot = slot;
		return layer;
	}

	public void setNode(int slot, NodeSpec node) {
		if (slot == this.slot) {
			setNode(node);
		} else {
			node.delete();
		}
	}

	public void setFrameName(int slot, ByteSource name) {
		if (slot == this.slot) {
			setFrameName(name);
		}
	}

	public void setFrame(int slot, GeomHandle frame) {
		if (slot == this.slot) {
			setFrame(frame);
		}
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		super.reuse();
		slot = 0;
	}
}
