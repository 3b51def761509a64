package app.effect2;

import app.effect2.graphics.FrameSpec;
import app.scene.render.ItemTable;
import neat.crypt.ObjectArray;
import neat.crypt.ObjectIterator;
import neat.crypt.ObjectList;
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
public class EffectRegistry implements Poolable, EffectOwner {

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
	private Fixed angle = null;
	private Fixed radius = null;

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
		elements.remove(element);
		if (element.owner == this) {
			element.detachOwner(this);
		}
	}

	/** The element's size changed: it is put back in its place. */
	public void refresh(PooledElement element) {
		element.relinkNode();
	}

	/** The element moved at speed: the chain keeps it as its speed. */
	public void flush(Point speed) {
		this.speed.set(speed);
	}

	/** Moves the elements on by ms milliseconds. */
	public void update(int ms) {
		if (order == null) {
			return;
		}
		ObjectList moved = ObjectList.obtain();
		for (app.scene.render.ItemLink link = order.first(); link != null; link = link.next()) {
			moved.add(link.getItem());
		}
		ObjectIterator it = moved.iterator();
		while (it.hasNext()) {
			LinkedEffectNode node = (LinkedEffectNode) it.next();
			node.updateBuffers(ms);
			if (node.isDirty()) {
				Fixed at = Fixed.copyOf(node.getPosition()).add(node.getOutputShape());
				if (path != null) {
					path.project(at);
				}
				node.setPosition(at);
				at.delete();
				node.relinkNode();
			}
			if (node instanceof PooledElement) {
				((PooledElement) node).update(ms);
			}
			node.flushDirty();
		}
		it.delete();
		moved.delete();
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

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		id = lineIndex = -1;
		enabled = false;
		acceleration = 0L;
		elements = ObjectArray.obtain();
		order = ItemTable.create();
		topSpeed = Fixed.obtain();
		speed = Fixed.obtain();
		angle = Fixed.obtain();
		radius = Fixed.obtain();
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
		topSpeed.delete();
		speed.delete();
		angle.delete();
		radius.delete();
		topSpeed = speed = angle = radius = null;
		path = null;
		host = null;
	}
}
