package app.editor;

import app.pool.BaseShape;
import app.pool.Message;
import app.scene.SceneView;
import neat.crypt.ByteSource;
import neat.crypt.ObjectIterator;
import neat.crypt.ObjectList;
import neat.crypt.dump.Shadow;
import neat.crypt.dump.Handle;
import neat.geom.linear.Vector3;
import neat.geom.transform.Transform;
import neat.system.Poolable;
import neat.system.input.PooledKeyEvent;
import neat.system.input.PooledKeyEventB;

/**
 * An object of the game's UI scene (Scene2), made from a data record under
 * the record's key. The scene moves it on, draws it and hands it the pointer
 * and keys; the actor passes these on to the widgets it made and to the hooks
 * its subclasses override:
 * onConfigure(record), onDetach (record released), onUpdate (shown, hidden or
 * changed), onTick(ms) and onReset (after each tick); and, as an Item,
 * onPrepare, onScale(alpha), canClose and onRefresh (placed).
 */
public abstract class Actor implements Poolable {

	/** the scene the actor lives in */
	protected Config engine = null;

	/** the scene the actor lives in (the name its screens use) */
	protected Config controller = null;

	private ByteSource handle = null;
	private boolean configured;
	private boolean active;
	private boolean front;
	private boolean dirty;
	private boolean done;
	private int priority;
	private ObjectList widgets = null;
	private Transform position = null;

	/** Puts the actor in the given scene. */
	public void bind(Config host) {
		engine = host;
		controller = host;
	}

	public void attach(Config host) {
		bind(host);
	}

	public void init(Config host) {
		bind(host);
	}

	public void setConfig(Config host) {
		bind(host);
	}

	public void setup(Config host) {
		bind(host);
	}

	public void initialize(Config host) {
		bind(host);
	}

	/**
	 * Sets the actor up from its record; the scene calls this once, right
	 * after the record's factory made the actor.
	 *
	 * @param message the record
	 * @param state the scene's shared state record (may be null)
	 */
	public void init(Message message, Message state) {
		handle = message.key.copy();
		widgets = ObjectList.obtain();
		configured = true;
		onConfigure(message);
		dirty = true;
	}

	/** @return the key the scene knows the actor under */
	public ByteSource getHandle() {
		return handle;
	}

	public void setActive(boolean value) {
		if (active == value) {
			return;
		}
		active = value;
		refreshWidgets();
		onUpdate();
	}

	public boolean isActive() {
		return active;
	}

	/** @return whether the actor is set up and active in its scene */
	public boolean isRunning() {
		return live();
	}

	final boolean live() {
		return configured && active && !done;
	}

	/** The actor has ended and waits to leave its scene. */
	final void end() {
		done = true;
		engine.scheduleRemoval(this);
	}

	public int getPriority() {
		return priority;
	}

	protected void setPriority(int value) {
		priority = value;
	}

	public void setFront(boolean value) {
		front = value;
	}

	public boolean isFront() {
		return front;
	}

	/** Asks for a refresh before the next frame. */
	public void invalidate() {
		dirty = true;
	}


	/** Moves the actor and its widgets on by the given milliseconds. */
	public void update(int elapsed) {
		if (!configured) {
			return;
		}
		if (dirty) {
			refreshAllViews();
		}
		onTick(elapsed);
		ObjectIterator it = widgets.iterator();
		while (it.hasNext()) {
			((NativeWidget) it.next()).advance(elapsed);
		}
		it.delete();
		onReset();
	}

	/** The actor's views are layers of the stage, which draws them. */
	public void draw() {
	}

	// pointer and keys, from the scene: first the widgets, then the hooks

	/** @return whether the point lies on the actor */
	protected boolean onTouch(int x, int y) {
		if (!live()) {
			return false;
		}
		ObjectIterator it = widgets.iterator();
		boolean hit = false;
		while (!hit && it.hasNext()) {
			NativeWidget widget = (NativeWidget) it.next();
			hit = widget.isVisible() && widget.isHovered();
		}
		it.delete();
		return hit;
	}

	protected boolean onPointerMove(int x, int y) {
		if (!live()) {
			return false;
		}
		boolean handled = false;
		ObjectIterator it = widgets.iterator();
		while (it.hasNext()) {
			handled |= ((NativeWidget) it.next()).pressAt(x, y);
		}
		it.delete();
		return handled;
	}

	protected boolean onPointerPress(int x, int y) {
		if (!live()) {
			return false;
		}
		boolean handled = false;
		ObjectIterator it = widgets.iterator();
		while (!handled && it.hasNext()) {
			handled = ((NativeWidget) it.next()).tapAt(x, y);
		}
		it.delete();
		return handled;
	}

	protected boolean onPointerDown(boolean primary, boolean secondary, int x, int y) {
		if (!live()) {
			return false;
		}
		boolean handled = false;
		ObjectIterator it = widgets.iterator();
		while (it.hasNext()) {
			handled |= ((NativeWidget) it.next()).pressWithModifiers(primary, secondary, x, y);
		}
		it.delete();
		return handled;
	}

	protected boolean onPointerUp(boolean primary, boolean secondary, int x, int y) {
		if (!live()) {
			return false;
		}
		boolean handled = false;
		ObjectIterator it = widgets.iterator();
		while (it.hasNext()) {
			handled |= ((NativeWidget) it.next()).releaseWithModifiers(primary, secondary, x, y);
		}
		it.delete();
		return handled;
	}

	protected boolean onKeyDown(PooledKeyEvent event) {
		if (!live()) {
			return false;
		}
		boolean handled = false;
		ObjectIterator it = widgets.iterator();
		while (!handled && it.hasNext()) {
			handled = ((NativeWidget) it.next()).handleKey(event);
		}
		it.delete();
		return handled;
	}

	protected boolean onKeyUp(PooledKeyEventB event) {
		if (!live()) {
			return false;
		}
		boolean handled = false;
		ObjectIterator it = widgets.iterator();
		while (!handled && it.hasNext()) {
			handled = ((NativeWidget) it.next()).handleMessage(event);
		}
		it.delete();
		return handled;
	}

	// widgets

	/**
	 * Makes the widget a record describes, owned by this actor; the actor
	 * observes it when it is a listener of widgets.
	 */
	public NativeWidget createWidget(Handle ref) {
		Shadow data = ref.getData();
		if (!(data instanceof BaseShape)) {
			throw new RuntimeException(String.valueOf(ref));
		}
		BaseShape spec = (BaseShape) data;
		NativeWidget widget = spec.build(this);
		widget.applySpec(spec);
		spec.delete();
		ref.release();
		widgets.add(widget);
		if (this instanceof BodyListener) {
			widget.addObserver((BodyListener) this);
		}
		refreshWidget(widget);
		return widget;
	}

	public NativeWidget createArea(Handle ref) {
		return createWidget(ref);
	}

	public NativeWidget createHandle(Handle ref) {
		return createWidget(ref);
	}

	public NativeWidget createButton(Handle ref) {
		return createWidget(ref);
	}

	/** A widget of this actor is being released. */
	void detachWidget(NativeWidget widget) {
		if (widgets != null) {
			widgets.remove(widget);
		}
	}

	/** @return whether the given widget takes input now */
	protected boolean isWidgetEnabled(NativeWidget widget) {
		return live();
	}

	/** Brings the actor's views and widgets up to date at once. */
	public void refreshAllViews() {
		dirty = false;
		refreshWidgets();
		onUpdate();
	}

	private void refreshWidgets() {
		if (widgets == null) {
			return;
		}
		ObjectIterator it = widgets.iterator();
		while (it.hasNext()) {
			refreshWidget((NativeWidget) it.next());
		}
		it.delete();
	}

	private void refreshWidget(NativeWidget widget) {
		widget.setEnabled(isWidgetEnabled(widget) && isVisible());
		widget.setVisible(isVisible());
		widget.setBaseColor(getOffset());
		widget.refresh();
	}

	/** @return whether the actor shows */
	public boolean isVisible() {
		return live() && !engine.isHidden();
	}

	/** @return the actor's position on the stage */
	public Transform getOffset() {
		if (position == null) {
			position = Transform.create();
		}
		return position;
	}

	// the scene's services

	/** @return the stage that shows the actor's layers */
	public SceneView getStage() {
		return engine.getStage();
	}

	public SceneView getScene() {
		return getStage();
	}

	public SceneView getResources() {
		return getStage();
	}

	public SceneView getPages() {
		return getStage();
	}

	public SceneView getLayerFactory() {
		return getStage();
	}

	/** @return the scene, which makes the tooltips of widgets */
	public Config getTooltips() {
		return engine;
	}

	// hooks

	protected void onPrepare() {
	}

	protected void onScale(float alpha) {
	}

	protected void onRefresh() {
	}

	protected void onConfigure(Message message) {
	}

	protected void onDetach() {
	}

	protected void onUpdate() {
	}

	protected void onTick(int elapsed) {
	}

	protected void onReset() {
	}

	// lifecycle

	public void reuse() {
		configured = false;
		active = false;
		front = false;
		dirty = false;
		done = false;
		priority = 0;
	}

	/** Releases the widgets and the record, and leaves the scene. */
	public void recycle() {
		if (configured) {
			onDetach();
			configured = false;
			while (!widgets.isEmpty()) {
				((NativeWidget) widgets.last()).delete();
			}
			widgets.delete();
			widgets = null;
			engine.removeActor(this);
		}
		if (handle != null) {
			handle.delete();
			handle = null;
		}
		if (position != null) {
			position.delete();
			position = null;
		}
		engine = null;
		controller = null;
	}

	public abstract void delete();
}
