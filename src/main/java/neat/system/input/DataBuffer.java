package neat.system.input;

import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * A pooled copy of a run of bytes: a loaded pack, or one entry of it.
 */
public class DataBuffer implements Poolable, DataSource {

	private static ObjectPool pool = new ObjectPool(DataBuffer.class);

	private byte[] bytes = null;
	private int length;

	/**
	 * The buffer gets its own array of exactly length bytes, so later writes to source don't reach
	 * it; offset plus length must lie within source.
	 */
	public static DataBuffer copyOf(byte[] source, int offset, int length) {
		DataBuffer buffer = (DataBuffer) pool.obtain();
		buffer.bytes = new byte[length];
		System.arraycopy(source, offset, buffer.bytes, 0, length);
		buffer.length = length;
		return buffer;
	}

	/** @return the bytes; only the first length() of them are the buffer's */
	public byte[] bytes() {
		return bytes;
	}

	public int length() {
		return length;
	}

	/**
	 * Ends one reading of the buffer by a loader. The bytes stay whole until
	 * delete(): a cached resource reads its buffer again on its next acquire.
	 */
	public void dispose() {
	}

	public void delete() {
		pool.release(this);
	}

	public byte[] getData() {
		return bytes();
	}

	public int getLength() {
		return length();
	}

	/**
	 * Releasing it as a DataSource gives the whole buffer back to its pool, unlike dispose().
	 */
	public void release() {
		delete();
	}

	public void reuse() {
	}

	/**
	 * A pooled buffer holds no bytes while it waits; copyOf gives it a new array.
	 */
	public void recycle() {
		bytes = null;
		length = 0;
	}
}
