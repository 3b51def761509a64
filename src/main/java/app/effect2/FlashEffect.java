package app.effect2;

import app.scene.LayerBase;
import app.scene.SceneView;
import app.scene.Sprite;
import neat.crypt.dump.Handle;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * The flash of a finished bingo line (BingoBoard): a layer of the stage that
 * blinks for its duration after restart(), then stays lit; while visible it
 * is drawn at its level (its alpha, 0 to 1).
 */
public class FlashEffect implements Poolable {

	/** the time the layer is lit, then dark, while it blinks (ms) */
	private static final int BLINK_MS = 100;

	private static ObjectPool pool = new ObjectPool(FlashEffect.class);

	private LayerBase layer = null;
	private boolean visible;
	private float level;
	private int duration;
	private int elapsed;

	public static FlashEffect obtain(Board board) {
		return (FlashEffect) pool.obtain();
	}

	/** Makes the flash's layer on the stage from its reference. */
	public void init(SceneView stage, Handle path) {
		releaseLayer();
		layer = stage.createLayer(path);
		show();
	}

	public void setLevel(float level) {
		this.level = level;
		show();
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		show();
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	/** Blinks again from the start. */
	public void restart() {
		elapsed = 0;
		show();
	}

	public void update(int delta) {
		elapsed += delta;
		show();
	}

	public boolean isFinished() {
		return elapsed >= duration;
	}

	private void show() {
		if (layer == null) {
			return;
		}
		layer.setEnabled(visible && (isFinished() || elapsed / BLINK_MS % 2 == 0));
		if (layer instanceof Sprite) {
			((Sprite) layer).setAlpha(level);
		}
	}

	private void releaseLayer() {
		if (layer != null) {
			layer.delete();
			layer = null;
		}
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		visible = false;
		level = 1.0f;
		duration = elapsed = 0;
	}

	public void recycle() {
		releaseLayer();
	}
}
