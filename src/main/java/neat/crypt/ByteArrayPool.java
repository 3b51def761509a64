/*
 * Keeps one shared pool of byte arrays: allocateByteArray reuses a given-back array of exactly the
 * asked length, else makes a new one, and releaseByteArray keeps an array under its length.
 */
package neat.crypt;

import neat.system.ArrayAllocator;

/** The shared pool of byte arrays. */
public class ByteArrayPool extends ElementPool {

	private static ByteArrayPool instance = new ByteArrayPool();

	public ByteArrayPool() {
		// ElementPool's map of kept arrays is null until reuse() makes it, so this call must come
		// before any allocate or release.
		reuse();
	}

	protected Object createElement(int size) {
		return ArrayAllocator.newByteArray(size);
	}

	protected void disposeElement(Object element) {
		ArrayAllocator.freeByteArray((byte[]) element);
	}

	/** The shared pool is never given back. */
	public void delete() {
		throw new UnsupportedOperationException();
	}

	public static byte[] allocateByteArray(int size) {
		return (byte[]) instance.allocate(size);
	}

	public static void releaseByteArray(byte[] element) {
		instance.release(element, element.length);
	}
}
