package app.editor;

import neat.geom.transform.Transform;

/**
 * An actor that Scene2 keeps in its stack of slots: a popup or screen shown
 * at a slot index, which fades in when it is started and fades out when it
 * is stopped or finished; a finished item leaves the scene. While it fades it
 * is locked.
 */
public abstract class Item extends Actor {

	/** time of a whole fade, in milliseconds */
	public static final int FADE_TIME = 250;

	private int index;
	private float alpha;
	private float target;
	private boolean finishing;
	private boolean finished;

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

	/** @return whether the item finishes when another item is chosen */
	protected boolean canClose() {
		return false;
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
