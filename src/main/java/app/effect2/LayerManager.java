package app.effect2;

import app.scene.AnimatedSprite;
import app.scene.LayerBase;
import app.scene.SceneView;
import neat.crypt.ByteSource;
import neat.crypt.dump.Handle;
import neat.geom.Fixed;
import neat.geom.Point;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * Makes the three layers of chain elements (ComponentNode) on a stage: the
 * primary layer (the element), the secondary one (its link to the next
 * element) and the tertiary one (its end mark), each from its layer record,
 * showing the model of the element's key; a turn, if set, is the angle all
 * of them are drawn at (else they turn with their path).
 */
public class LayerManager implements Poolable {

	private static ObjectPool pool = new ObjectPool(LayerManager.class);

	private SceneView stage = null;
	private Handle primary = null;
	private Handle secondary = null;
	private Handle tertiary = null;
	private Fixed turn = null;

	/** @param turn the angle the layers are drawn at, null to turn them with their path; the references are copied */
	public static LayerManager obtain(SceneView stage, Handle primary, Handle secondary, Handle tertiary, Fixed turn) {
		LayerManager manager = (LayerManager) pool.obtain();
		manager.stage = stage;
		manager.primary = primary == null ? null : primary.copy();
		manager.secondary = secondary == null ? null : secondary.copy();
		manager.tertiary = tertiary == null ? null : tertiary.copy();
		manager.turn = turn;
		return manager;
	}

	LayerBase newPrimaryLayer(ComponentNode node) {
		return newLayer(primary, node.getPrimaryKey());
	}

	LayerBase newSecondaryLayer(ComponentNode node) {
		return newLayer(secondary, node.getPrimaryKey());
	}

	LayerBase newTertiaryLayer(ComponentNode node) {
		return newLayer(tertiary, node.getTertiaryKey());
	}

	void releasePrimaryLayer(LayerBase layer) {
		layer.delete();
	}

	void releaseSecondaryLayer(LayerBase layer) {
		layer.delete();
	}

	void releaseTertiaryLayer(LayerBase layer) {
		layer.delete();
	}

	/** @return the angle the layers are drawn at, null if they turn with their path */
	Point getRenderState() {
		return turn;
	}

	private LayerBase newLayer(Handle ref, char key) {
		LayerBase layer = ref == null ? null : stage.createLayer(ref);
		if (layer instanceof AnimatedSprite) {
			ByteSource model = ByteSource.of(key);
			((AnimatedSprite) layer).select(model);
			model.delete();
		}
		return layer;
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
	}

	public void recycle() {
		stage = null;
		Handle[] refs = { primary, secondary, tertiary };
		for (int i = 0; i < refs.length; i++) {
			if (refs[i] != null) {
				refs[i].delete();
			}
		}
		primary = secondary = tertiary = null;
		turn = null;
	}
}
