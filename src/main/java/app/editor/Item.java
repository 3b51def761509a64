package app.editor;

import app.pool.Message;
import app.pool.ParamsBase;
import app.pool.PooledRenderable;
import app.scene.LayerBase;
import app.scene.Sprite;
import neat.crypt.ObjectIterator;
import neat.crypt.ObjectList;
import neat.crypt.dump.DumpList;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.geom.transform.Transform;

/**
 * An actor that Scene2 keeps in its stack of slots: a popup or screen shown
 * at a slot index, which fades in when it is started and fades out when it
 * is stopped or finished; a finished item leaves the scene. While it fades it
 * is locked. Its slot record (a PooledRenderable) names its layers (slotM:
 * a list of references to layer records), which it makes on the stage, shows
 * while it shows, fades with it and deletes when it leaves.
 */
public abstract class Item extends Actor {

	/** time of a whole fade, in milliseconds */
	public static final int FADE_TIME = 250;

	private int index;
	private float alpha;
	private float target;
	private boolean finishing;
	private boolean finished;
	private ObjectList layers = null;

	/** Makes the item's layers, then sets it up from its record. */
	public void init(Message message, Message state) {
		layers = ObjectList.obtain();
		if (message instanceof PooledRenderable && ((PooledRenderable) message).slotM != null) {
			Shadow list = ((PooledRenderable) message).slotM.getData();
			if (list instanceof DumpList) {
				ObjectIterator it = ((DumpList) list).values();
				while (it.hasNext()) {
					layers.add(getStage().createLayer((Handle) it.next()));
				}
				it.delete();
			}
			if (list != null) {
				list.delete();
			}
		}
		super.init(message, state);
	}

	/** @return the item's layer of the given index, or null */
	public LayerBase findLayer(int index) {
		return layers == null || index < 0 || index >= layers.size() ? null : (LayerBase) layers.get(index);
	}

	public LayerBase getLayer(int index) {
		return findLayer(index);
	}

	/** Applies the extra parameters of the slot's record. */
	public void applyParams(ParamsBase params) {
		onAttach(params);
	}

	public void setSlot(int value) {
		index = value;
		setPriority(value + 1);
	}

	public int getIndex() {
		return index;
	}

	/** @return the item's place; its depth follows the slot index */
	public Transform getPosition() {
		return getOffset();
	}

	/** Prepares the item to show and starts it. */
	public void initialize() {
		onPrepare();
		startPlayback();
	}

	/** Another item was chosen: an item that may close finishes. */
	public void deselect() {
		if (canClose()) {
			finishPlayback();
		}
	}

	/** Places the item within the given range. */
	public void applyLayout(Transform range) {
		getOffset().set(range);
		onRefresh();
		refreshAllViews();
	}

	// playback

	public void startPlayback() {
		finishing = false;
		target = 1;
		invalidate();
	}

	public void stopPlayback() {
		target = 0;
		invalidate();
	}

	public void finishPlayback() {
		finishing = true;
		target = 0;
		invalidate();
	}

	public void finish() {
		finishPlayback();
	}

	public void close() {
		finishPlayback();
	}

	/** Shows the item at once, without a fade. */
	public void resetPlayback() {
		finishing = false;
		finished = false;
		setAlpha(target = 1);
	}

	/** @return whether the item is fading */
	public boolean isLocked() {
		return alpha != target;
	}

	/** @return whether the item has faded out */
	public boolean isExpired() {
		return alpha == 0 && target == 0;
	}

	public boolean isFinished() {
		return finished;
	}

	/** @return whether the item is still in its scene */
	public boolean isAttached() {
		return getHandle() != null && !finished;
	}

	public boolean isInputEnabled() {
		return live() && !isLocked();
	}

	public float getAlpha() {
		return alpha;
	}

	public float getFade() {
		return getAlpha();
	}

	private void setAlpha(float value) {
		if (alpha != value) {
			alpha = value;
			onScale(alpha);
			refreshAllViews();
		}
	}

	public void update(int elapsed) {
		if (alpha != target) {
			float step = (float) elapsed / FADE_TIME;
			setAlpha(alpha < target ? Math.min(target, alpha + step) : Math.max(target, alpha - step));
		}
		if (finishing && alpha == 0 && !finished) {
			finished = true;
			end();
		}
		super.update(elapsed);
	}

	public boolean isVisible() {
		return super.isVisible() && alpha > 0;
	}

	// hooks

	protected void onAttach(ParamsBase params) {
	}

	/** Shows the item's layers while it shows, faded as it is. */
	protected void onUpdate() {
		for (int i = 0; layers != null && i < layers.size(); i++) {
			LayerBase layer = (LayerBase) layers.get(i);
			if (layer instanceof Sprite) {
				if (alpha == 1) {
					((Sprite) layer).resetScale();
				} else {
					((Sprite) layer).setFade(alpha);
				}
			}
			layer.setEnabled(isVisible());
		}
	}

	/** @return whether the item finishes when another item is chosen */
	protected boolean canClose() {
		return false;
	}

	public void recycle() {
		if (layers != null) {
			while (!layers.isEmpty()) {
				((LayerBase) layers.removeLast()).delete();
			}
			layers.delete();
			layers = null;
		}
		super.recycle();
	}

	public void reuse() {
		super.reuse();
		index = 0;
		alpha = 0;
		target = 0;
		finishing = false;
		finished = false;
	}
}
