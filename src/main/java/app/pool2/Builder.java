package app.pool2;

import app.scene.SceneView;
import neat.crypt.ByteSource;
import neat.crypt.ObjectIterator;
import neat.crypt.ObjectList;
import neat.crypt.ObjectMap;
import neat.crypt.dump.DumpList;
import neat.geom.Fixed;
import neat.geom.Point;
import neat.geom.linear.Matrix;
import neat.geom.linear.Vector3;
import neat.system.Deletable;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * One effect definition made ready to build an emitter: its parameters by
 * key, as text that is read as the effect asks for it (a number, a value, a
 * vector "x,y,z", names "a b c", a tween or key sequence "0 1~2 0,5", where
 * "low~high" is drawn at random and "x,y,z" is a vector key), the scene its
 * items are made in, and the nodes it made: a deleted node is handed back
 * here and released at the end of the frame.
 */
public class Builder implements Poolable {

	private static ObjectPool pool = new ObjectPool(Builder.class);

	private Context context = null;
	private ByteSource name = null;
	private ObjectMap params = null;
	/** the parameters as read: values, vectors, names, tweens and sequences */
	private ObjectMap values = null;
	private ObjectList released = null;
	private SceneView scene = null;
	private EmitterState state = null;

	static Builder obtain(Context context, ByteSource name, DumpList definition) {
		Builder builder = (Builder) pool.obtain();
		builder.context = context;
		builder.name = name.copy();
		ObjectIterator keys = definition.keys();
		while (keys.hasNext()) {
			ByteSource key = (ByteSource) keys.next();
			builder.put(key, (ByteSource) definition.get(key));
		}
		keys.delete();
		return builder;
	}

	public Context context() {
		return context;
	}

	/** @return the key the effect's nodes are registered under */
	ByteSource name() {
		return name;
	}

	/** Sets the scene the effect's items are made in. */
	public void setScene(SceneView scene) {
		this.scene = scene;
	}

	public void setMode(SceneView scene) {
		setScene(scene);
	}

	public void attach(SceneView scene) {
		setScene(scene);
	}

	public void setEngine(SceneView scene) {
		setScene(scene);
	}

	public void bindEngine(SceneView scene) {
		setScene(scene);
	}

	/** Sets a parameter, in place of the definition's. */
	public void put(ByteSource key, ByteSource value) {
		drop(params, key);
		drop(values, key);
		params.put(key.toKey(), value.copy());
	}

	private static void drop(ObjectMap map, ByteSource key) {
		for (int i = 0; i < map.size(); i++) {
			if (key.equals(map.keyAt(i))) {
				ByteSource stored = (ByteSource) map.keyAt(i);
				release(map.valueAt(i));
				map.remove(key);
				stored.delete();
				return;
			}
		}
	}

	/** @return the emitter of this definition, made on the first call */
	public EmitterState build() {
		if (state == null) {
			state = EmitterState.obtain(this);
			context.add(state);
		}
		return state;
	}

	public EmitterState getState() {
		return build();
	}

	// parameters as the nodes read them

	int getInt(ByteSource key, int fallback) {
		ByteSource text = (ByteSource) params.get(key);
		return text == null ? fallback : (int) Math.round(number(text.toString()));
	}

	/** @return the key's value; "low~high" is drawn anew at each call */
	Point getPoint(ByteSource key, Point fallback) {
		Fixed value = (Fixed) read(key, 'f');
		if (value != null) {
			draw(text(key), value, DRAW);
		}
		return value == null ? fallback : value;
	}

	ByteSource getSize(ByteSource key, ByteSource fallback) {
		ByteSource text = (ByteSource) params.get(key);
		return text == null ? fallback : text;
	}

	ObjectList getBox(ByteSource key) {
		return (ObjectList) read(key, 'l');
	}

	/** @return the key's vector; "low~high" coordinates are drawn anew at each call */
	Vector3 getMatrix(ByteSource key, Vector3 fallback) {
		Vector3 value = (Vector3) read(key, 'v');
		if (value != null) {
			vector(text(key), DRAW, value);
		}
		return value == null ? fallback : value;
	}

	neat.crypt.dump.Handle getConfig(ByteSource key, neat.crypt.dump.Handle fallback) {
		neat.crypt.dump.Handle value = (neat.crypt.dump.Handle) read(key, 'c');
		return value == null ? fallback : value;
	}

	/** @return a new tween of key's course, or of fallback's where key has none; null without either */
	Effect2 getRef(ByteSource key, Effect2 fallback) {
		Navigation navigation = (Navigation) read(key, 't');
		if (navigation != null) {
			return navigation.acquireFrom(fallback);
		}
		return fallback == null ? null : Effect2.obtain(fallback.waypoint);
	}

	Effect2 findRef(ByteSource key) {
		return getRef(key, null);
	}

	Handle findHandle(ByteSource key) {
		Sequence sequence = (Sequence) read(key, 's');
		return sequence == null ? null : sequence.take();
	}

	RenderNode findBinding(ByteSource key) {
		return findBindingPair(key, null);
	}

	/** @return a node drawing a new item of the scene, made from item (or the key's parameter) */
	RenderNode findBindingPair(ByteSource key, ByteSource item) {
		neat.crypt.dump.Handle model = item == null ? getConfig(key, null) : null;
		if (scene == null || (item == null && model == null)) {
			return null;
		}
		Sprite sprite = Sprite.obtain(context);
		sprite.model = config(item == null ? model.name : item);
		RenderNode node = RenderNode.obtain();
		node.texture = sprite.resolve(scene);
		sprite.delete();
		if (node.texture == null) {
			node.delete();
			return null;
		}
		state.placed(node);
		return node;
	}

	/** @return a node drawing the scene's own item named item, lent while the node has it */
	RenderNode lend(ByteSource item) {
		if (scene == null || scene.findItem(item) == null) {
			return null;
		}
		RenderNode node = RenderNode.obtain();
		node.texture = scene.findItem(item);
		return node;
	}

	/** Gives back a node's binding; an item lent by the scene stays there. */
	void release(RenderNode node) {
		if (state.returned(node)) {
			node.texture = null;
		}
		node.delete();
	}

	/** Takes a deleted node or a part a node let go of, to be released at the end of the frame. */
	void add(Poolable part) {
		if (part != null) {
			released.add(part);
		}
	}

	/** A node left: its group let go of it already, so there is nothing to keep. */
	void remove(Node node) {
	}

	/** Releases what was handed back. */
	void flush() {
		while (!released.isEmpty()) {
			Object part = released.removeLast();
			if (part instanceof Node) {
				((Node) part).onRelease();
			} else {
				((Deletable) part).delete();
			}
		}
	}

	// reading parameters

	private Object read(ByteSource key, char kind) {
		Object value = values.get(key);
		if (value != null) {
			return value;
		}
		ByteSource text = (ByteSource) params.get(key);
		if (text == null) {
			return null;
		}
		String[] parts = text(key).split("\\s+");
		switch (kind) {
			case 'f':
				value = Fixed.obtain();
				break;
			case 'v':
				value = Matrix.obtain();
				break;
			case 'c':
				value = config(text);
				break;
			case 'l':
				ObjectList names = ObjectList.obtain();
				for (int i = 0; i < parts.length; i++) {
					names.add(ByteSource.of(parts[i]));
				}
				value = names;
				break;
			case 't':
				Navigation navigation = Navigation.obtain(context);
				for (int i = 0; i < parts.length; i++) {
					navigation.startPath.add(vector(parts[i], LOW, Vector3.obtain()));
					navigation.endPath.add(vector(parts[i], HIGH, Vector3.obtain()));
				}
				value = navigation;
				break;
			default:
				Sequence sequence = Sequence.obtain(context);
				sequence.active = true;
				for (int i = 0; i < parts.length; i++) {
					sequence.contextRef.add(vector(parts[i], LOW, Vector3.obtain()));
				}
				value = sequence;
				break;
		}
		values.put(key.toKey(), value);
		return value;
	}

	/** @return a reference to the record name of the effects document (an item of the scene) */
	private static neat.crypt.dump.Handle config(ByteSource name) {
		neat.crypt.dump.Handle config = neat.crypt.dump.Handle.obtain();
		config.name = name.copy();
		config.setDocument(Context.DEFINITIONS);
		return config;
	}

	private static final int LOW = 0;
	private static final int HIGH = 1;
	private static final int DRAW = 2;

	private String text(ByteSource key) {
		return ((ByteSource) params.get(key)).toString().trim();
	}

	/** Reads "x,y,z", each "low~high" or one number, into out: the low, the high or a drawn value. */
	private Vector3 vector(String text, int pick, Vector3 out) {
		String[] parts = text.split(",");
		Fixed[] axes = { out.x, out.y, out.z };
		for (int i = 0; i < 3 && i < parts.length; i++) {
			draw(parts[i], axes[i], pick);
		}
		return out;
	}

	private void draw(String text, Fixed out, int pick) {
		String[] range = text.split("~");
		out.setFloat((float) number(range[pick == HIGH && range.length > 1 ? 1 : 0]));
		if (pick == DRAW && range.length > 1) {
			Fixed high = Fixed.obtain().setFloat((float) number(range[1]));
			Fixed low = Fixed.obtain().set(out);
			Waypoint.pick(context, out, low, high);
			low.delete();
			high.delete();
		}
	}

	private static double number(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static void release(Object value) {
		if (value instanceof Navigation) {
			((Navigation) value).startPath.destroyAll();
			((Navigation) value).endPath.destroyAll();
		} else if (value instanceof Sequence) {
			((Sequence) value).contextRef.destroyAll();
		} else if (value instanceof ObjectList) {
			((ObjectList) value).destroyAll();
		}
		((Deletable) value).delete();
	}

	// Poolable

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		params = ObjectMap.obtain();
		values = ObjectMap.obtain();
		released = ObjectList.obtain();
	}

	public void recycle() {
		flush();
		params.clearAll();
		params.delete();
		params = null;
		for (int i = 0; i < values.size(); i++) {
			release(values.valueAt(i));
		}
		values.releaseKeys();
		values.delete();
		values = null;
		released.delete();
		released = null;
		name.delete();
		name = null;
		context = null;
		scene = null;
		state = null;
	}
}
