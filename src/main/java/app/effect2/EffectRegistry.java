package app.effect2;

import app.effect2.graphics.FrameSpec;
import app.scene.render.ItemTable;
import neat.crypt.ByteSource;
import neat.crypt.IntList;
import neat.crypt.ObjectArray;
import neat.crypt.ObjectIterator;
import neat.crypt.ObjectList;
import neat.crypt.PacketCodec;
import neat.crypt.ReportBuilder;
import neat.geom.Fixed;
import neat.geom.Point;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * A chain of elements on one line of the board: the elements stand on the
 * line's path, kept in order of where they stand; while the chain is enabled
 * each frame pushes them along the path (speeding up to the chain's top
 * speed) and lets their springs settle.
 */
public class EffectRegistry implements Poolable, EffectOwner, Unit {

	private static ObjectPool pool = new ObjectPool(EffectRegistry.class);

	private Sized host = null;
	private int id;
	private int lineIndex;
	private SplinePath path = null;
	private ObjectArray elements = null;
	private ItemTable order = null;
	private boolean enabled;
	private long acceleration;
	private Fixed topSpeed = null;
	private Fixed speed = null;
	private Fixed target = null;
	private Fixed angle = null;
	private Fixed radius = null;
	private int offset;
	private int level;
	private int mode;
	private int alpha;
	private boolean reversed;
	private boolean changed;
	private PooledElement hovered = null;
	private LayerManager layers = null;
	private Fixed reach = null;

	public static EffectRegistry obtain(Sized host) {
		EffectRegistry registry = (EffectRegistry) pool.obtain();
		registry.host = host;
		return registry;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/** Puts the chain on the path of the board's line lineIndex. */
	public void attach(int lineIndex, SplinePath path) {
		this.lineIndex = lineIndex;
		this.path = path;
	}

	public int getLineIndex() {
		return lineIndex;
	}

	public SplinePath getPath() {
		return path;
	}

	/** Takes the chain's turn, acceleration and top speed from its record. */
	public void bind(FrameSpec spec) {
		angle.set((long) spec.angle);
		acceleration = spec.acceleration;
		topSpeed.set((long) spec.topSpeed);
		radius.set((long) spec.radius);
		if (layers != null) {
			layers.delete();
		}
		layers = LayerManager.obtain(host == null ? null : host.getEngine(), spec.primaryLayer, spec.secondaryLayer, spec.tertiaryLayer, angle);
	}

	/** @return the maker of the elements' layers */
	public LayerManager getLayers() {
		return layers;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** @return the turn (degrees) added to the heading of each element */
	public Point getAngle() {
		return angle;
	}

	public int getCount() {
		return order == null ? 0 : elements.size() - countFree();
	}

	private int countFree() {
		int free = 0;
		for (int i = 0; i < elements.size(); i++) {
			if (elements.get(i) == null) {
				free++;
			}
		}
		return free;
	}

	/** Puts the element on the chain's path. @return its index in the chain */
	public int add(PooledElement element) {
		changed = true;
		int index = elements.indexOf(null);
		if (index < 0) {
			index = elements.add(element);
		} else {
			elements.set(index, element);
		}
		element.setPath(path);
		element.attachOwner(this);
		return index;
	}

	public void remove(PooledElement element) {
		changed = true;
		if (hovered == element) {
			hovered = null;
		}
		elements.remove(element);
		if (element.owner == this) {
			element.detachOwner(this);
		}
	}

	/** The element's size changed: it is put back in its place. */
	public void refresh(PooledElement element) {
		element.relinkNode();
	}

	/** The element moved at speed: the chain keeps it, and the stage's speed, as its speed. */
	public void flush(Point speed) {
		this.speed.set(speed).add(target);
	}

	/**
	 * Moves the elements on by ms milliseconds; while the chain is the board's
	 * stage's, they move at the speed the stage sets, and a new element of the
	 * kind the stage chooses comes in at the path's start once there is room.
	 */
	public void update(int ms) {
		if (order == null) {
			return;
		}
		Stage stage = host instanceof Board ? ((Board) host).getSection() : null;
		boolean staged = enabled && stage != null && stage.contains(this);
		target.set(0L);
		if (staged) {
			stage.applySpeed(target, ms, this);
		}
		Fixed step = Fixed.copyOf(target).multiply(ms);
		ObjectList moved = ObjectList.obtain();
		for (app.scene.render.ItemLink link = order.first(); link != null; link = link.next()) {
			moved.add(link.getItem());
		}
		ObjectIterator it = moved.iterator();
		while (it.hasNext()) {
			LinkedEffectNode node = (LinkedEffectNode) it.next();
			node.updateBuffers(ms);
			if (node.isDirty()) {
				Fixed at = Fixed.copyOf(node.getPosition()).add(node.getOutputShape()).add(step);
				if (path != null) {
					path.project(at);
				}
				node.setPosition(at);
				at.delete();
				node.relinkNode();
				if (node instanceof PooledElement) {
					((PooledElement) node).onChanged(); // its layers follow it
				}
			}
			if (node instanceof PooledElement) {
				((PooledElement) node).update(ms);
				((PooledElement) node).onPrepare();
			}
			node.flushDirty();
		}
		it.delete();
		moved.delete();
		step.delete();
		if (staged && isFreeAt(2 * (int) radius.toLong())) {
			Cursor at = stage.choosePlacement(this, true);
			Counter counter = Counter.obtain((Board) host, this);
			counter.setKind(at.kind, at.index);
			Fixed place = Fixed.create().set((long) offset);
			counter.setPosition(place);
			place.delete();
			counter.relinkNode();
			if (counter.findNextSibling() != null) {
				counter.markNextActive(); // it comes in linked to the element ahead
			}
			at.delete();
		}
	}

	public void addNode(LinkedEffectNode node) {
		node.setLink(order.insert(null, node));
	}

	public void removeNode(LinkedEffectNode node) {
	}

	public void detachNode(LinkedEffectNode node) {
		node.detachOwner(this);
	}

	public boolean isActive() {
		return enabled;
	}

	public long getTimestamp() {
		return acceleration;
	}

	public Point getMaxSpeed() {
		return topSpeed;
	}

	/** @return the element at the front of the chain (the furthest along its path), or null */
	public PooledElement getElement() {
		return order == null || order.last() == null ? null : (PooledElement) order.last().getItem();
	}

	public PooledElement getTarget() {
		return getElement();
	}

	public PooledElement getSlot() {
		return getElement();
	}

	/** @return the radius of the chain's elements */
	public Fixed getRadius() {
		return radius;
	}

	// the chain as the board and its steps see it

	/** @return the elements of the chain, front first */
	private ObjectList frontFirst() {
		ObjectList list = ObjectList.obtain();
		if (order != null) {
			for (app.scene.render.ItemLink link = order.last(); link != null; link = link.previous()) {
				list.add(link.getItem());
			}
		}
		return list;
	}

	/** @return the n-th element from the chain's front (0 the front), or null */
	public Counter findCounter(int n) {
		ObjectList list = frontFirst();
		Object element = n >= 0 && n < list.size() ? list.get(n) : null;
		list.delete();
		return element instanceof Counter ? (Counter) element : null;
	}

	// the chain as the stage's unit

	/** @return how far the front element has come along the path (0..1) */
	public Fixed getReach() {
		PooledElement front = getElement();
		if (front == null || path == null || !((Fixed) path.getTail()).isPositive()) {
			return reach.set(0L);
		}
		return reach.set(front.getPosition()).divide(path.getTail());
	}

	/** @return the elements that stand within distance behind the front element */
	public int countNearby(Point distance) {
		PooledElement front = getElement();
		if (front == null) {
			return 0;
		}
		Fixed limit = Fixed.copyOf(front.getPosition()).subtract(distance);
		ObjectList list = frontFirst();
		int count = 0;
		for (int i = 0; i < list.size(); i++) {
			if (!((PooledElement) list.get(i)).getPosition().isLessThan(limit)) {
				count++;
			}
		}
		list.delete();
		limit.delete();
		return count;
	}

	/** @return the path left from the front element to the end of the path */
	public int getDistance() {
		PooledElement front = getElement();
		if (path == null) {
			return 0;
		}
		long tail = ((Fixed) path.getTail()).toLong();
		return (int) (front == null ? tail : tail - front.getPosition().toLong());
	}

	public void getValue(Fixed out) {
		out.set(getReach());
	}

	public void getBaseSpeed(Fixed out) {
		out.set(topSpeed);
	}

	public boolean isPushed() {
		return reversed;
	}

	/** Puts the top speed, the most a push moves the chain back, into out. */
	public void getPushLimit(Fixed out) {
		out.set(topSpeed);
	}

	public int getSize() {
		return getCount();
	}

	/** @return the slot of the board the chain stands on */
	public int getCellIndex() {
		return lineIndex;
	}

	/** Keeps new elements offset (path units) behind the path's head. */
	public void setOffset(int offset) {
		this.offset = offset;
	}

	/** @return whether the back element stands past height beyond the chain's offset from the head */
	public boolean isFreeAt(int height) {
		if (order == null || order.first() == null) {
			return true;
		}
		PooledElement back = (PooledElement) order.first().getItem();
		return back.getPosition().toLong() >= offset + height;
	}

	/** Marks in mask the kind index of each element of the chain. */
	public void fillMask(IntList mask) {
		for (int i = 0; i < elements.size(); i++) {
			Object element = elements.get(i);
			if (element instanceof Counter) {
				int index = ((Counter) element).getIndex();
				if (index >= 0 && index < mask.size()) {
					mask.set(index, 1);
				}
			}
		}
	}

	/** @return whether an element of the cursor's kind (and index unless anyIndex) is on the chain */
	public boolean matches(Cursor cursor, boolean anyIndex, boolean frontFirst) {
		return findItem(cursor, anyIndex, frontFirst) != null;
	}

	/** @return the first element of the cursor's kind (and index unless anyIndex), from the front or from the back */
	public Counter findItem(Cursor cursor, boolean anyIndex, boolean frontFirst) {
		ObjectList list = frontFirst();
		Counter found = null;
		for (int i = 0; i < list.size() && found == null; i++) {
			Object element = list.get(frontFirst ? i : list.size() - 1 - i);
			if (element instanceof Counter) {
				Counter counter = (Counter) element;
				if (counter.getKind() == cursor.kind && (anyIndex || counter.getIndex() == cursor.index)) {
					found = counter;
				}
			}
		}
		list.delete();
		return found;
	}

	/** Sets time to where the front element stands. @return false if the chain is empty */
	public boolean readTime(Fixed time) {
		PooledElement front = getElement();
		if (front == null) {
			return false;
		}
		time.set(front.getPosition());
		return true;
	}

	/** @return the length of path the elements take (each twice the radius) */
	public int getHeight() {
		return (int) (getCount() * 2 * radius.toLong());
	}

	/** @return whether the front element reached the end of the path */
	public boolean isFinished() {
		PooledElement front = getElement();
		return front != null && path != null && !front.getPosition().isLessThan(path.getTail());
	}

	/** Puts each element in its place on the path again. */
	public void refresh() {
		ObjectList list = frontFirst();
		for (int i = 0; i < list.size(); i++) {
			((LinkedEffectNode) list.get(i)).relinkNode();
		}
		list.delete();
	}

	/** The frame's moves are kept: the elements are put in their places. */
	public void commit() {
		refresh();
	}

	/** The frame ends: its moves are kept (commit). */
	public void flush() {
		commit();
	}

	/** Stops the chain: it stands until it is pushed again. */
	public void reset() {
		speed.set(0L);
	}

	/** Enables the chain (or not), pushing forward or back (reversed). */
	public void apply(boolean enabled, boolean reversed) {
		this.enabled = enabled;
		this.reversed = reversed;
		changed = true;
	}

	/** @return whether the chain moves: enabled, pushed and not empty */
	public boolean update() {
		return enabled && getCount() > 0 && !speed.isZero();
	}

	/** @return whether elements came or went since the last check; the check clears it */
	public boolean checkChanged() {
		boolean result = changed;
		changed = false;
		return result;
	}

	/** The frame starts: the elements' moves of the last frame are done with. */
	public void prepare() {
		ObjectList list = frontFirst();
		for (int i = 0; i < list.size(); i++) {
			((LinkedEffectNode) list.get(i)).flushDirty();
		}
		list.delete();
	}

	/** Settles every element at once. */
	public void finish() {
		prepare();
	}

	/** @return whether an element still springs toward its place */
	public boolean isPending() {
		ObjectList list = frontFirst();
		boolean moving = false;
		for (int i = 0; i < list.size() && !moving; i++) {
			moving = ((LinkedEffectNode) list.get(i)).isDirty();
		}
		list.delete();
		return moving;
	}

	public boolean isReady() {
		return !isPending();
	}

	/** The drawing order of the chain's elements. */
	public void setLevel(int level) {
		this.level = level;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	/** @return whether the chain stands on the slot (channel) */
	public boolean matchesChannel(int channel) {
		return lineIndex == channel;
	}

	/** The pointer moved to (x, y): the element under it is the hovered one. */
	public void updateRange(int x, int y) {
		hovered = elementAt(x, y);
	}

	/** @return whether an element stands under the point (x, y) */
	public boolean applyRange(int x, int y) {
		updateRange(x, y);
		return hovered != null;
	}

	private PooledElement elementAt(int x, int y) {
		ObjectList list = frontFirst();
		PooledElement found = null;
		neat.geom.linear.Vector3 at = neat.geom.linear.Vector3.create();
		long reach = radius.toLong();
		for (int i = 0; i < list.size() && found == null; i++) {
			PooledElement element = (PooledElement) list.get(i);
			element.getPosition(at);
			long dx = at.x.toLong() - x;
			long dy = at.y.toLong() - y;
			if (dx * dx + dy * dy <= reach * reach) {
				found = element;
			}
		}
		at.delete();
		list.delete();
		return found;
	}

	/** @return the level of the chain: how far along its path the front element stands, in percent */
	public boolean getLevel(Fixed level) {
		return path != null && getLevelAt(level, (Fixed) path.getTail());
	}

	/** Sets level to how far the front element stands toward place, in percent. @return false without one */
	public boolean getLevelAt(Fixed level, Fixed place) {
		PooledElement front = getElement();
		if (front == null || !place.isPositive()) {
			return false;
		}
		level.set(front.getPosition()).multiply(100L).divide(place);
		return true;
	}

	/** Sets time to the seconds the front element needs to reach place. @return false if it does not move toward it */
	public boolean getTimeAt(Fixed time, Fixed place) {
		PooledElement front = getElement();
		if (front == null || !speed.isPositive() || !front.getPosition().isLessThan(place)) {
			return false;
		}
		time.set(place).subtract(front.getPosition()).divide(speed);
		return true;
	}

	/** Writes the chain: ",enabled,reversed,speed,count" and ",kind,index,place" for each element from the back. */
	public void writeState(ReportBuilder report) {
		ObjectList list = frontFirst();
		report.appendText(",").appendBoolean(enabled).appendText(",").appendBoolean(reversed);
		report.appendText(",").appendLong(speed.getRaw()).appendText(",").appendInt(list.size());
		for (int i = list.size() - 1; i >= 0; i--) {
			PooledElement element = (PooledElement) list.get(i);
			Counter counter = element instanceof Counter ? (Counter) element : null;
			report.appendText(",").appendChar(counter == null ? 'x' : counter.getKind());
			report.appendText(",").appendInt(counter == null ? -1 : counter.getIndex());
			report.appendText(",").appendLong(element.getPosition().getRaw());
		}
		list.delete();
	}

	/** Reads the chain writeState wrote, its elements made again. @return false if the values are missing */
	public boolean readState(ObjectIterator values) {
		if (!values.hasNext()) {
			return false;
		}
		enabled = PacketCodec.parseBoolean((ByteSource) values.next(), enabled);
		reversed = values.hasNext() && PacketCodec.parseBoolean((ByteSource) values.next(), reversed);
		if (!values.hasNext()) {
			return false;
		}
		speed.setRaw(PacketCodec.parseLong((ByteSource) values.next(), 0L));
		int count = values.hasNext() ? PacketCodec.parseInt((ByteSource) values.next(), -1) : -1;
		for (int i = 0; i < count; i++) {
			if (!values.hasNext()) {
				return false;
			}
			ByteSource kind = (ByteSource) values.next();
			int index = values.hasNext() ? PacketCodec.parseInt((ByteSource) values.next(), -1) : -1;
			long place = values.hasNext() ? PacketCodec.parseLong((ByteSource) values.next(), 0L) : 0L;
			Counter counter = Counter.obtain((Board) host, this);
			counter.setKind(kind.length() > 0 ? kind.charAt(0) : 'x', index);
			Fixed at = Fixed.create().setRaw(place);
			counter.setPosition(at);
			at.delete();
			counter.relinkNode();
		}
		changed = true;
		return count >= 0;
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		id = lineIndex = -1;
		offset = level = mode = alpha = 0;
		enabled = reversed = changed = false;
		hovered = null;
		acceleration = 0L;
		elements = ObjectArray.obtain();
		order = ItemTable.create();
		topSpeed = Fixed.obtain();
		speed = Fixed.obtain();
		target = Fixed.obtain();
		angle = Fixed.obtain();
		radius = Fixed.obtain();
		reach = Fixed.obtain();
	}

	public void recycle() {
		for (int i = 0; i < elements.size(); i++) {
			if (elements.get(i) != null) {
				remove((PooledElement) elements.get(i));
			}
		}
		elements.delete();
		elements = null;
		order.delete();
		order = null;
		if (layers != null) {
			layers.delete();
			layers = null;
		}
		topSpeed.delete();
		speed.delete();
		target.delete();
		angle.delete();
		radius.delete();
		reach.delete();
		reach = null;
		topSpeed = speed = target = angle = radius = null;
		path = null;
		host = null;
	}
}
