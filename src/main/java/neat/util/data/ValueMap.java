package neat.util.data;

import neat.crypt.ByteSource;
import neat.crypt.ObjectIterator;
import neat.crypt.dump.DumpList;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * A keyed list of texts.
 */
public class ValueMap extends DumpList {

	private static ObjectPool pool = new ObjectPool(ValueMap.class);

	/** the type of the entries */
	public static ByteSource _default;

	/**
	 * This draws from the same pool as obtain, so the Shadow it returns is a ValueMap.
	 */
	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public static ValueMap obtain() {
		return (ValueMap) pool.obtain();
	}

	/**
	 * Hands the map back to its pool. Don't use it after this call.
	 */
	public void release() {
		pool.release(this);
	}

	public ByteSource valueAt(int index) {
		return (ByteSource) super.valueAt(index);
	}

	public ByteSource get(ByteSource key) {
		return (ByteSource) super.get(key);
	}

	/**
	 * find, lookup, valueOf and getString all do exactly what get(key) does.
	 */
	public ByteSource find(ByteSource key) {
		return get(key);
	}

	public ByteSource lookup(ByteSource key) {
		return get(key);
	}

	public ByteSource valueOf(ByteSource key) {
		return get(key);
	}

	public ByteSource getString(ByteSource key) {
		return get(key);
	}

	/** @return the list's name (a named group of names) */
	public ByteSource getName() {
		return name();
	}

	/** @return the names of the group */
	public ObjectIterator members() {
		return values();
	}

	/**
	 * Looks up by position, not by key, like valueAt. An int argument selects this overload; a
	 * ByteSource selects get(key).
	 */
	public ByteSource get(int index) {
		return valueAt(index);
	}
}
