package app.editor;

import app.pool.Message;
import app.pool.PooledSceneNode;
import app.scene.LayerBase;
import app.scene.TextBlock;
import neat.crypt.ByteSource;
import neat.crypt.ReportBuilder;

/**
 * A question of the UI scene shown over the screen that asked it: its record
 * (a PooledSceneNode) names a confirm button (vertexBuffer) and a cancel
 * button (indexBuffer). A press on one answers the dialog; the screen that
 * asked reads the answer, dismisses it and closes the dialog.
 */
public abstract class Dialog extends Screen implements BodyListener {

	private static final int OPEN = 0;
	private static final int CONFIRMED = 1;
	private static final int CANCELLED = 2;

	private int answer;
	private boolean closing;
	private NativeWidget confirmButton = null;
	private NativeWidget cancelButton = null;

	/** @return whether the dialog shows and waits for an answer */
	public boolean isOpen() {
		return isAttached() && !closing && answer == OPEN;
	}

	public boolean isClosing() {
		return closing;
	}

	public boolean isConfirmed() {
		return answer == CONFIRMED;
	}

	public boolean isCancelled() {
		return answer == CANCELLED;
	}

	/** @return whether the dialog was answered */
	public boolean isDone() {
		return answer != OPEN;
	}

	/** The answer was taken: the dialog waits for a new one. */
	public void dismiss() {
		answer = OPEN;
	}

	/** Fades the dialog out; it leaves the scene once it has. */
	public void close() {
		closing = true;
		finishPlayback();
	}

	/**
	 * Sets the dialog up for a question about three numbers: its text layer
	 * (its first layer) shows them, and it offers the cancel button only if
	 * cancelable.
	 */
	public void configure(int first, int second, int third, boolean cancelable) {
		LayerBase text = findLayer(0);
		if (text instanceof TextBlock) {
			ReportBuilder builder = ReportBuilder.obtain();
			builder.appendInt(first);
			builder.append(" ");
			builder.appendInt(second);
			builder.append(" ");
			builder.appendInt(third);
			ByteSource shown = builder.build();
			((TextBlock) text).setText(shown);
			shown.delete();
		}
		if (cancelButton != null) {
			cancelButton.setEnabled(cancelable);
		}
	}

	/** Shown (again): the dialog waits for an answer. */
	protected void onPrepare() {
		super.onPrepare();
		answer = OPEN;
		closing = false;
	}

	public void attachTo(NativeWidget widget) {
		if (widget == confirmButton) {
			answer = CONFIRMED;
		} else if (widget == cancelButton) {
			answer = CANCELLED;
		}
	}

	public void detachFrom(NativeWidget widget) {
	}

	public void unbind(NativeWidget widget) {
		if (widget == confirmButton) {
			confirmButton = null;
		}
		if (widget == cancelButton) {
			cancelButton = null;
		}
	}

	protected void onConfigure(Message message) {
		super.onConfigure(message);
		if (!(message instanceof PooledSceneNode)) {
			throw new RuntimeException("not a dialog record: " + message);
		}
		PooledSceneNode data = (PooledSceneNode) message;
		if (data.vertexBuffer != null) {
			confirmButton = createWidget(data.vertexBuffer);
		}
		if (data.indexBuffer != null) {
			cancelButton = createWidget(data.indexBuffer);
		}
	}

	public void reuse() {
		super.reuse();
		answer = OPEN;
		closing = false;
	}
}
