package app.editor;

import app.scene.SceneView;
import neat.geom.linear.Vector3;
import neat.geom.transform.Transform;
import neat.system.input.PooledKeyEvent;
import neat.system.input.PooledKeyEventB;

/**
 * A widget that an actor drives: it is moved on by the actor's frame, placed,
 * shown and enabled by it, and gets the pointer and key input the actor
 * receives. It is the target of its own tooltip.
 */
public interface Interactive extends TooltipListener {

	public void advance(int timeDelta);

	public void refresh();

	public void setEnabled(boolean enabled);

	public boolean isActive();

	public void refreshState();

	public void setVisible(boolean visible);

	public boolean isVisible();

	/** Places the widget at the given position. */
	public void setBaseColor(Vector3 position);

	/** @return the widget's position, a new transform the caller deletes */
	public Transform getColor();

	public void activate();

	public void deactivate();

	/** The pointer is at (x, y); @return whether it is over the widget */
	public boolean pressAt(int x, int y);

	/** The pointer was pressed at (x, y); @return whether the widget took it */
	public boolean tapAt(int x, int y);

	public boolean pressWithModifiers(boolean ctrl, boolean shift, int x, int y);

	public boolean releaseWithModifiers(boolean ctrl, boolean shift, int x, int y);

	public int getPointerX();

	public int getPointerY();

	public boolean handleKey(PooledKeyEvent event);

	public boolean handleMessage(PooledKeyEventB event);

	public SceneView getStage();

	default Interactive getTarget() {
		return this;
	}
}
