package app.editor;

import app.scene.SceneView;
import neat.geom.linear.Vector3;
import neat.geom.transform.Transform;
import neat.system.input.PooledKeyEvent;
import neat.system.input.PooledKeyEventB;

/**
 * A widget that an actor drives: it is moved on by the actor's frame, placed,
 * shown and enabled by it, and gets the pointer and key input the actor
 * receives. It is the target of its own tooltip. A target that is not such a
 * widget (a board's panel or button that only has a tooltip) keeps the
 * defaults: it takes no input, and its tooltip stands at the stage's origin.
 */
public interface Interactive extends TooltipListener {

	default void advance(int timeDelta) {
	}

	default void refresh() {
	}

	default void setEnabled(boolean enabled) {
	}

	default boolean isActive() {
		return false;
	}

	default void refreshState() {
	}

	default void setVisible(boolean visible) {
	}

	default boolean isVisible() {
		return false;
	}

	/** Places the widget at the given position. */
	default void setBaseColor(Vector3 position) {
	}

	/** @return the widget's position, a new transform the caller deletes */
	default Transform getColor() {
		return Transform.obtain();
	}

	default void activate() {
	}

	default void deactivate() {
	}

	/** The pointer is at (x, y); @return whether it is over the widget */
	default boolean pressAt(int x, int y) {
		return false;
	}

	/** The pointer was pressed at (x, y); @return whether the widget took it */
	default boolean tapAt(int x, int y) {
		return false;
	}

	default boolean pressWithModifiers(boolean ctrl, boolean shift, int x, int y) {
		return false;
	}

	default boolean releaseWithModifiers(boolean ctrl, boolean shift, int x, int y) {
		return false;
	}

	default int getPointerX() {
		return -1;
	}

	default int getPointerY() {
		return -1;
	}

	default boolean handleKey(PooledKeyEvent event) {
		return false;
	}

	default boolean handleMessage(PooledKeyEventB event) {
		return false;
	}

	public SceneView getStage();

	default Interactive getTarget() {
		return this;
	}
}
