package app.effect2;

import app.effect2.graphics.SceneSpec;
import app.graphics.RecyclableTextState;
import app.graphics.StyleRef;
import neat.crypt.ByteSource;
import neat.crypt.ObjectList;
import neat.crypt.PacketCodec;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * The level the board plays, read from the text state of the selected slot
 * record (RecyclableTextState): its attributes (mainRef: a text per name;
 * "meta" may name the scene's SceneSpec) and its scene style (extraRef, a
 * StyleRef). A number attribute may hold one value per step of the level
 * ("a,b,c"): read with mode '1' it is the value of the level's position
 * (the last value past the end), with '+' the sum and with '*' the product
 * of the values up to the position.
 */
public class ResultState implements Poolable {

	private static ObjectPool pool = new ObjectPool(ResultState.class);

	private static final ByteSource POSITION = ByteSource.of("position");
	private static final ByteSource INDEX = ByteSource.of("index");
	private static final ByteSource WIDTH = ByteSource.of("columns");
	private static final ByteSource HEIGHT = ByteSource.of("rows");
	private static final ByteSource COUNT = ByteSource.of("hits");
	private static final ByteSource ACTIVE = ByteSource.of("active");
	private static final ByteSource HIT = ByteSource.of("hit");
	private static final ByteSource KEY = ByteSource.of("key");
	private static final ByteSource POINTER = ByteSource.of("pointer");
	private static final ByteSource DEPTH = ByteSource.of("depth");
	private static final ByteSource POINTER_ON = ByteSource.of("pointerOn");
	private static final ByteSource FLAG = ByteSource.of("flag");
	private static final ByteSource LEVEL = ByteSource.of("level");
	private static final ByteSource TARGET = ByteSource.of("target");
	private static final ByteSource FIRST = ByteSource.of("first");
	private static final ByteSource SECOND = ByteSource.of("second");
	private static final ByteSource META = ByteSource.of("meta");

	private RecyclableTextState state = null;

	public static ResultState obtain(Board board) {
		return (ResultState) pool.obtain();
	}

	/** Reads the level from the text state (the board keeps the state). */
	public void attach(RecyclableTextState state) {
		this.state = state;
	}

	/** Forgets the text state. */
	public void release() {
		state = null;
	}

	/** @return the text of the attribute, or null */
	public ByteSource getString(ByteSource key) {
		if (state == null || state.mainRef == null) {
			return null;
		}
		Object value = state.mainRef.get(key);
		return value instanceof ByteSource ? (ByteSource) value : null;
	}

	/** @return the value of the attribute (a text, a record reference or a list), or null */
	public Object getValue(ByteSource key) {
		return state == null || state.mainRef == null ? null : state.mainRef.get(key);
	}

	public ByteSource getKey(ByteSource key) {
		return getString(key);
	}

	public float getFloat(ByteSource key, float fallback, char mode) {
		ByteSource text = getString(key);
		if (text == null) {
			return fallback;
		}
		ObjectList values = PacketCodec.split(text, ',');
		int last = Math.min(Math.max(getPosition(), 0), values.size() - 1);
		float result = mode == '*' ? 1.0f : 0.0f;
		for (int i = mode == '1' ? last : 0; i <= last; i++) {
			float value = PacketCodec.parseFloat((ByteSource) values.get(i), fallback);
			result = mode == '*' ? result * value : result + value;
		}
		values.destroyAll();
		values.delete();
		return last < 0 ? fallback : result;
	}

	public int getInt(ByteSource key, int fallback, char mode) {
		return getString(key) == null ? fallback : Math.round(getFloat(key, fallback, mode));
	}

	public int countSlots(ByteSource key, int fallback, char mode) {
		return getInt(key, fallback, mode);
	}

	private int getInt(ByteSource key, int fallback) {
		return PacketCodec.parseInt(getString(key), fallback);
	}

	private boolean getFlag(ByteSource key) {
		return PacketCodec.parseBoolean(getString(key), false);
	}

	/** @return the level's step in its sequence (the values of step lists are read at it) */
	public int getPosition() {
		return getInt(POSITION, 0);
	}

	public int getIndex() {
		return getInt(INDEX, -1);
	}

	public int getWidth() {
		return getInt(WIDTH, -1);
	}

	public int getHeight() {
		return getInt(HEIGHT, -1);
	}

	public int getCount() {
		return getInt(COUNT, 0);
	}

	public boolean isActive() {
		return getFlag(ACTIVE);
	}

	public boolean isHitActive() {
		return getFlag(HIT);
	}

	public boolean hasKey() {
		return getString(KEY) != null;
	}

	public int getPointer() {
		return getInt(POINTER, -1);
	}

	public int getDepth() {
		return getInt(DEPTH, -1);
	}

	public boolean isPointerOn() {
		return getFlag(POINTER_ON);
	}

	public boolean isFlagSet() {
		return getFlag(FLAG);
	}

	public int getLevel() {
		return getInt(LEVEL, -1);
	}

	public int getTarget() {
		return getInt(TARGET, -1);
	}

	/** @return the panel's first size (its columns, or its one count) */
	public int getFirst() {
		return getInt(FIRST, 0);
	}

	public int getSecond() {
		return getInt(SECOND, -1);
	}

	/** @return true if the panel has one count, not columns and rows */
	public boolean isSingle() {
		return getSecond() < 0;
	}

	/** @return a new record of the level's scene style, or null */
	public StyleRef getStyleRef() {
		return state == null || state.extraRef == null ? null : (StyleRef) state.extraRef.resolve();
	}

	/** @return a new record of the level's scene meta, or null */
	public SceneSpec getSceneSpec() {
		Object meta = state == null || state.mainRef == null ? null : state.mainRef.get(META);
		if (!(meta instanceof Handle)) {
			return null;
		}
		Shadow spec = ((Handle) meta).resolve();
		return spec instanceof SceneSpec ? (SceneSpec) spec : null;
	}

	public String toString() {
		return state == null ? "no level" : String.valueOf(state.name());
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
	}

	public void recycle() {
		state = null;
	}
}
