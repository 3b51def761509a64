package app.pool2;

import neat.crypt.ByteSource;
import neat.crypt.ObjectList;
import neat.crypt.ObjectMap;
import neat.crypt.PacketCodec;
import neat.geom.Fixed;
import neat.geom.linear.Matrix;
import neat.geom.linear.Vector3;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * A running effect: the group of nodes one Builder made. start() makes its
 * nodes, each one's onEnter() settling the group's counts and keys; then
 * every frame a node first waits (measureExtent) until it canUpdate(), then
 * runs (onStop, then onUpdate) until it deletes itself. The group is done
 * once it is stopped, or once its nodes are gone unless it is persistent.
 */
public class EmitterState implements Poolable {

	private static ObjectPool pool = new ObjectPool(EmitterState.class);
	private static int made = 0;
	private static final ByteSource TIME_STEP = ByteSource.of("timeStep");

	private Builder builder = null;
	private ByteSource id = null;
	private ObjectList nodes = null;
	private ObjectList running = null;
	/** bindings on items the scene lent, which stay there */
	private ObjectList lent = null;
	private ObjectMap keys = null;
	private ObjectMap slots = null;
	private ObjectMap lists = null;
	private Matrix matrix = null;
	private Fixed posVec = null;
	private Fixed scaleVec = null;
	private Fixed rotVec = null;
	private int countMin;
	private int countMax;
	/** index of the node being sized */
	private int sizing;
	private boolean started;
	private boolean stopped;
	private boolean active;
	private boolean visible;
	private boolean persistent;
	private boolean attached;
	private int order;
	private Recyclable listener = null;

	static EmitterState obtain(Builder builder) {
		EmitterState state = (EmitterState) pool.obtain();
		state.builder = builder;
		state.id = ByteSource.of(builder.name() + "#" + (++made));
		return state;
	}

	/** @return the group itself, the holder of its key */
	public EmitterState handle() {
		return this;
	}

	public EmitterState getHandle() {
		return handle();
	}

	/** @return a new copy of the key the context finds the group by */
	public ByteSource key() {
		return id.copy();
	}

	public ByteSource getKey() {
		return key();
	}

	/** @return the key the context finds the group by (the group's own: copy it to keep it) */
	public ByteSource getId() {
		return id;
	}

	public void addListener(Recyclable listener) {
		setListener(listener);
	}

	/** The listener is no longer told about the group. */
	public void removeListener(Recyclable listener) {
		if (this.listener == listener) {
			this.listener = null;
		}
	}

	/** Sets who is told each frame the group runs and when it leaves the runtime. */
	public void setListener(Recyclable listener) {
		this.listener = listener;
	}

	/** The owner let the group go: it is no longer told about it. */
	public void setRemoved(boolean removed) {
		if (removed) {
			listener = null;
		}
	}

	boolean is(ByteSource key) {
		return id.equals(key);
	}

	// running

	/**
	 * Makes the nodes: as many as the count range (or the span of a list put)
	 * gives, at least one; onSized() tells each it is the n-th, from 1.
	 */
	public void start() {
		if (started) {
			return;
		}
		started = true;
		spawn(0);
		int count = count();
		for (int i = 1; i < count; i++) {
			spawn(i);
		}
	}

	public void play() {
		start();
	}

	public void emit() {
		start();
	}

	/** Stops the group once it is done with (true). */
	public void setDone(boolean done) {
		if (done) {
			stop();
		}
	}

	private void spawn(int index) {
		Node node = Node.obtain(builder.name(), builder);
		node.setGroup(this);
		node.onEnter();
		sizing = index;
		node.onSized(index + 1);
		node.onStart();
	}

	private int count() {
		ObjectList list = lists.isEmpty() ? null : (ObjectList) lists.valueAt(0);
		if (list != null) {
			int end = countMax < 0 || countMax >= list.size() ? list.size() - 1 : countMax;
			return end - countMin + 1;
		}
		if (countMax > countMin) {
			return countMin + builder.context().nextInt(countMax - countMin + 1);
		}
		return countMin;
	}

	void update(int delta) {
		if (stopped || !active) {
			return;
		}
		Object[] current = new Object[nodes.size()];
		for (int i = 0; i < current.length; i++) {
			current[i] = nodes.get(i);
		}
		for (int i = 0; i < current.length; i++) {
			Node node = (Node) current[i];
			if (node.isDeleted()) {
				continue;
			}
			int rest = delta;
			if (!running.contains(node)) {
				rest -= node.measureExtent(delta);
				if (!node.canUpdate()) {
					continue;
				}
				running.add(node);
				node.onStop();
			}
			if (rest > 0) {
				node.update(rest);
			}
		}
		builder.flush();
		if (listener != null) {
			listener.onHit(this, delta);
		}
	}

	boolean isDone() {
		return stopped || (started && nodes.isEmpty() && !persistent);
	}

	/** Stops the group: its nodes stop and hide, and the context deletes it. */
	public void stop() {
		stopped = true;
		refresh();
	}

	void add(Node node) {
		nodes.add(node);
	}

	void remove(Node node) {
		nodes.remove(node);
		running.remove(node);
	}

	boolean isEnabled() {
		return visible;
	}

	boolean isCulled(Node node) {
		return stopped;
	}

	private void refresh() {
		for (int i = 0; i < nodes.size(); i++) {
			((Node) nodes.get(i)).updateAll();
		}
	}

	// the frame the nodes are placed in

	public Matrix getMatrix() {
		return matrix;
	}

	public Matrix matrix() {
		return matrix;
	}

	public Matrix getTransform() {
		return matrix;
	}

	/** Places the group at value. */
	public void setMatrix(Vector3 value) {
		((Vector3) matrix).set(value);
	}

	public void setMove(Vector3 value) {
		setMatrix(value);
	}

	public void setTransform(Vector3 value) {
		setMatrix(value);
	}

	public void setOrigin(Vector3 value) {
		setMatrix(value);
	}

	public void setTargets(Vector3 value) {
		setMatrix(value);
	}

	public void setPose(Vector3 value) {
		setMatrix(value);
	}

	/** Makes as many nodes as from the whole of first to the whole of last (a marker's range). */
	public void setRange(Fixed first, Fixed last) {
		setCountRange((int) first.toLong(), (int) last.toLong());
	}

	/** Keeps the time step (whole units) under the key "timeStep" the nodes read. */
	public void setTimeStep(Fixed step) {
		set(TIME_STEP, (int) step.toLong());
	}

	Fixed getPosVec() {
		return posVec;
	}

	Fixed getScaleVec() {
		return scaleVec;
	}

	Fixed getRotVec() {
		return rotVec;
	}

	float getScale() {
		return matrix.scale.floatValue();
	}

	// keys of the group

	public ByteSource getKey(ByteSource key, ByteSource fallback) {
		ByteSource value = (ByteSource) keys.get(key);
		return value == null ? fallback : value;
	}

	public ByteSource getLink(ByteSource key, ByteSource fallback) {
		return getKey(key, fallback);
	}

	public ByteSource get(ByteSource key, ByteSource fallback) {
		return getKey(key, fallback);
	}

	public void putKey(ByteSource key, ByteSource value) {
		set(keys, key, value);
	}

	public void setLink(ByteSource key, ByteSource value) {
		putKey(key, value);
	}

	public void put(ByteSource key, ByteSource value) {
		putKey(key, value);
	}

	/** Sets the key to a number. */
	public void set(ByteSource key, int value) {
		ByteSource text = PacketCodec.fromInt(value);
		putKey(key, text);
		text.delete();
	}

	public void setParam(ByteSource key, int value) {
		set(key, value);
	}

	public void setParam(ByteSource key, ByteSource value) {
		putKey(key, value);
	}

	public void setObject(ByteSource key, ByteSource value) {
		putKey(key, value);
	}

	public void setStringProp(ByteSource key, ByteSource value) {
		putKey(key, value);
	}

	public void setInt(ByteSource key, int value) {
		set(key, value);
	}

	public void setValue(ByteSource key, int value) {
		set(key, value);
	}

	public int getInt(ByteSource key, int fallback) {
		return PacketCodec.toInt(getKey(key, null), fallback);
	}

	/** Binds the slot key to the item named item: nodes adding the slot draw that item. */
	public void bindKey(ByteSource slot, ByteSource item) {
		set(slots, slot, item);
	}

	public void linkSlot(ByteSource slot, ByteSource item) {
		bindKey(slot, item);
	}

	public void alias(ByteSource slot, ByteSource item) {
		bindKey(slot, item);
	}

	/** Binds the slot key to a list of item names: the n-th node draws the n-th item of the span. */
	public void putList(ByteSource slot, ObjectList items) {
		if (items != null) {
			lists.put(slot.toKey(), items);
		}
	}

	private static void set(ObjectMap map, ByteSource key, ByteSource value) {
		ByteSource old = (ByteSource) map.get(key);
		if (old != null) {
			old.delete();
			map.put(key, value == null ? null : value.copy());
		} else if (value != null) {
			map.put(key.toKey(), value.copy());
		}
	}

	/** @return the binding of a node to the item bound to slot, or null where the slot is not bound */
	RenderNode findBinding(ByteSource slot, ByteSource item) {
		ObjectList list = (ObjectList) lists.get(slot);
		ByteSource name = null;
		if (list != null) {
			int index = countMin + sizing;
			name = index < list.size() ? (ByteSource) list.get(index) : null;
		} else if (slots.get(slot) != null) {
			name = item != null ? item : (ByteSource) slots.get(slot);
		}
		if (name == null) {
			return null;
		}
		if (!attached) {
			return builder.findBindingPair(slot, name);
		}
		RenderNode node = builder.lend(name);
		if (node != null) {
			lent.add(node);
		}
		return node;
	}

	/** A binding made for a node of the group. */
	void placed(RenderNode node) {
		if (order >= 0) {
			node.texture.setOrder(order);
		}
	}

	/** @return true if node's item was lent by the scene; it no longer is */
	boolean returned(RenderNode node) {
		return lent.remove(node);
	}

	// settings

	public void setCountRange(int min, int max) {
		countMin = min;
		countMax = max;
	}

	public void setSize(int min, int max) {
		setCountRange(min, max);
	}

	public void setSpan(int first, int last) {
		setCountRange(first, last);
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		refresh();
	}

	public void setPrepared(boolean prepared) {
		setVisible(prepared);
	}

	/** A persistent group stays when its nodes are gone, until it is stopped or deleted. */
	public void setPersistent(boolean persistent) {
		this.persistent = persistent;
	}

	/** An attached group draws on items the scene has, named by its slots, instead of new ones. */
	public void setAttached(boolean attached) {
		this.attached = attached;
	}

	public void setShared(boolean shared) {
		setAttached(shared);
	}

	/** Sets the drawing order of the group's new items; below 0 leaves it to the scene. */
	public void setOrder(int order) {
		this.order = order;
	}

	public void setPriority(int priority) {
		setOrder(priority);
	}

	/** Reads the parameter key's item ahead of the nodes. */
	public void preload(ByteSource key) {
		builder.getConfig(key, null);
	}

	public void addSlot(ByteSource key) {
		preload(key);
	}

	// Poolable

	/** Deletes the group, its nodes and its builder. */
	public void delete() {
		if (listener != null) {
			Recyclable told = listener;
			listener = null;
			told.onLeave(this);
		}
		while (!nodes.isEmpty()) {
			((Node) nodes.get(0)).delete();
		}
		builder.flush();
		builder.context().remove(this);
		pool.release(this);
	}

	public void reuse() {
		nodes = ObjectList.obtain();
		running = ObjectList.obtain();
		lent = ObjectList.obtain();
		keys = ObjectMap.obtain();
		slots = ObjectMap.obtain();
		lists = ObjectMap.obtain();
		matrix = Matrix.obtain();
		posVec = Fixed.create(0);
		scaleVec = Fixed.create(1);
		rotVec = Fixed.create(1);
		countMin = 1;
		countMax = -1;
		started = false;
		stopped = false;
		active = true;
		visible = true;
		persistent = false;
		attached = false;
		order = -1;
	}

	public void recycle() {
		builder.delete();
		builder = null;
		id.delete();
		id = null;
		nodes.delete();
		running.delete();
		lent.delete();
		keys.clearAll();
		keys.delete();
		slots.clearAll();
		slots.delete();
		lists.releaseKeys();
		lists.delete();
		nodes = running = lent = null;
		keys = slots = lists = null;
		matrix.delete();
		posVec.delete();
		scaleVec.delete();
		rotVec.delete();
		matrix = null;
		posVec = scaleVec = rotVec = null;
	}
}
