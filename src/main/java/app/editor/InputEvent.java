package app.editor;

import app.pool.BaseShape;
import app.pool.PooledGeometry;
import app.pool.PooledTint;
import app.scene.LayerBase;
import app.scene.TextBlock;
import neat.crypt.ByteSource;
import neat.crypt.ObjectIterator;
import neat.geom.transform.Transform;
import neat.system.input.PooledMouseEvent;

/**
 * A widget that shows a line of text in a text layer and can be marked as
 * selected; its style names the text layer and the layer shown while it is
 * selected. A click on it gives it the focus and tells its input handlers.
 */
public abstract class InputEvent extends NativeWidget {

	private LayerBase textLayer = null;
	private LayerBase selectedLayer = null;
	private ByteSource shown = null;
	private boolean selected;

	protected void onStyleApplied(BaseShape spec, PooledTint profile) {
		super.onStyleApplied(spec, profile);
		if (profile instanceof PooledGeometry) {
			PooledGeometry style = (PooledGeometry) profile;
			if (style.vertexBuffer != null) {
				textLayer = owner.getScene().createLayer(style.vertexBuffer);
			}
			if (style.colorBuffer != null) {
				selectedLayer = owner.getScene().createLayer(style.colorBuffer);
			}
		}
		selected = false;
		onStart();
		showLayers();
	}

	/** Shows the given text (none for null). */
	public void display(ByteSource text) {
		if (shown != null) {
			shown.delete();
		}
		shown = text == null ? ByteSource.empty() : text.copy();
		if (textLayer instanceof TextBlock) {
			((TextBlock) textLayer).setLabel(shown);
		}
	}

	/** @return the text shown, or null */
	public ByteSource displayedText() {
		return shown;
	}

	/** @return the number of lines the shown text takes */
	public int lineCount() {
		if (shown == null) {
			return 0;
		}
		int lines = 1;
		for (int i = shown.indexOf('\n'); i >= 0; i = shown.indexOf('\n', i + 1)) {
			lines++;
		}
		return lines;
	}

	public void setValue(ByteSource value) {
		display(value);
	}

	public void setSelected(boolean value) {
		selected = value;
		showLayers();
	}

	public boolean isSelected() {
		return selected;
	}

	private void showLayers() {
		if (textLayer != null) {
			textLayer.setEnabled(isVisible());
		}
		if (selectedLayer != null) {
			selectedLayer.setEnabled(isVisible() && selected);
		}
	}

	protected void onDisplayStateChanged() {
		super.onDisplayStateChanged();
		showLayers();
	}

	protected void onVisibleChanged() {
		super.onVisibleChanged();
		showLayers();
	}

	protected void onColorChanged() {
		super.onColorChanged();
		Transform place = getColor();
		if (textLayer != null) {
			textLayer.setTransform(place);
		}
		if (selectedLayer != null) {
			selectedLayer.setTransform(place);
		}
		place.delete();
	}

	/** A click gives the field the focus. */
	protected void onReleased(int x, int y) {
		super.onReleased(x, y);
		onFocusGained();
		ObjectIterator it = getObservers();
		while (it.hasNext()) {
			Object listener = it.next();
			if (listener instanceof InputHandler) {
				((InputHandler) listener).handleInput(this);
			}
		}
		it.delete();
	}

	protected void onReset() {
		onUnload();
		if (textLayer != null) {
			textLayer.delete();
			textLayer = null;
		}
		if (selectedLayer != null) {
			selectedLayer.delete();
			selectedLayer = null;
		}
		if (shown != null) {
			shown.delete();
			shown = null;
		}
		super.onReset();
	}

	// hooks

	/** The field was set up from its style. */
	protected void onStart() {
	}

	protected boolean onMouse(PooledMouseEvent event) {
		return false;
	}

	/** The field's style is being released. */
	protected void onUnload() {
	}

	protected void onFocusGained() {
	}
}
