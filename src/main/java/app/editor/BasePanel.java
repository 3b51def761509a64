package app.editor;

import app.pool.BaseShape;
import app.pool.PooledTint;
import app.scene.shape.Bounds;
import neat.crypt.ObjectIterator;
import neat.geom.linear.Matrix;
import neat.geom.transform.Transform;

/**
 * A widget made of several layers (the slider): it is handed the widget's
 * events under the names of its parts' work: its record and style
 * (bindDefinition), release (onDispose), fade (onActivate), showing
 * (onDeactivate), placing (onLayout), state (onUpdate), the pointer moving,
 * clicking and pressed or let go (onResize, onPointerDown, onDragStart,
 * onDragEnd), a new listener (onChildAdded) and a change its listeners are
 * told of (onNotify). Its size is that of its clip region; its parts are
 * placed when it is set up and whenever it moves.
 */
public abstract class BasePanel extends NativeWidget {

	protected final void init(Actor actor) {
		setOwner(actor);
	}

	protected final ObjectIterator children() {
		return getObservers();
	}

	protected final void playDefaultClickSound() {
		playSound();
	}

	protected final boolean isEnabled() {
		return isActive();
	}

	protected final boolean isShown() {
		return isVisible();
	}

	protected final float getAlpha() {
		return getCurrentScale();
	}

	/** @return the widget's position, a new transform the caller deletes */
	protected final Matrix getTransform() {
		Matrix place = Matrix.create();
		Transform color = getColor();
		place.set(color);
		color.delete();
		return place;
	}

	protected void setSize(int width, int height) {
	}

	protected void onStyleApplied(BaseShape spec, PooledTint profile) {
		super.onStyleApplied(spec, profile);
		bindDefinition(spec, profile);
		if (spec.clipRef != null) {
			Bounds region = spec.clipRef.buildRegion();
			setSize(region.width(), region.height());
			region.delete();
		}
		onLayout();
	}

	protected void bindDefinition(BaseShape spec, PooledTint style) {
	}

	protected void onReset() {
		onDispose();
		super.onReset();
	}

	protected void onDispose() {
	}

	protected void onScaleChanged() {
		super.onScaleChanged();
		onActivate();
	}

	protected void onActivate() {
	}

	protected void onVisibleChanged() {
		super.onVisibleChanged();
		onDeactivate();
	}

	protected void onDeactivate() {
	}

	protected void onColorChanged() {
		super.onColorChanged();
		onLayout();
	}

	protected void onLayout() {
	}

	protected void onDisplayStateChanged() {
		super.onDisplayStateChanged();
		onUpdate();
	}

	protected void onUpdate() {
	}

	protected void onPressed(int x, int y) {
		super.onPressed(x, y);
		onResize(x, y);
	}

	protected void onResize(int x, int y) {
	}

	protected void onReleased(int x, int y) {
		super.onReleased(x, y);
		onPointerDown(x, y);
	}

	protected void onPointerDown(int x, int y) {
	}

	protected void onPressedWithModifiers(boolean primary, boolean secondary, int x, int y) {
		super.onPressedWithModifiers(primary, secondary, x, y);
		onDragStart(primary, secondary, x, y);
	}

	protected void onDragStart(boolean primary, boolean secondary, int x, int y) {
	}

	protected void onReleasedWithModifiers(boolean primary, boolean secondary, int x, int y) {
		super.onReleasedWithModifiers(primary, secondary, x, y);
		onDragEnd(primary, secondary, x, y);
	}

	protected void onDragEnd(boolean primary, boolean secondary, int x, int y) {
	}

	protected void onObserverAdded(BodyListener listener) {
		super.onObserverAdded(listener);
		onChildAdded(listener);
	}

	protected void onChildAdded(BodyListener listener) {
	}

	protected void onHoverChanged() {
		super.onHoverChanged();
		onNotify();
	}

	protected void onNotify() {
	}
}
