package neat.util;

import neat.crypt.ElementPool;
import neat.system.ArrayAllocator;

/**
 * Keeps given-back char arrays by their length, so that the next request
 * for that length takes one of them instead of a new array.
 */
public final class CharArrayPool {

	private static final ElementPool arrays = new ElementPool() {
		protected Object createElement(int size) {
			return ArrayAllocator.newCharArray(size);
		}

		protected void disposeElement(Object element) {
			ArrayAllocator.freeCharArray((char[]) element);
		}

		// delete() recycles this static pool in place; it is not handed to another pool.
		public void delete() {
			recycle();
		}
	};

	static {
		// The pool is made ready once, when the class loads, before any allocate can run.
		arrays.reuse();
	}

	private CharArrayPool() {
	}

	public static char[] allocate(int size) {
		return (char[]) arrays.allocate(size);
	}

	/** Gives the array back; null is ignored. */
	public static void free(char[] array) {
		if (array != null) {
			arrays.release(array, array.length);
		}
	}
}
