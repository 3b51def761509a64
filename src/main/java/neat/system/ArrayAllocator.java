package neat.system;

/**
 * Creates and drops the arrays kept by the element pools, and counts their
 * bytes: all that are alive, and those that lie unused in a pool.
 */
public class ArrayAllocator {

	private static long liveBytes = 0;
	private static long heldBytes = 0;

	public static synchronized int[] newIntArray(int size) {
		liveBytes += 4L * size;
		return new int[size];
	}

	public static synchronized void freeIntArray(int[] array) {
		liveBytes -= 4L * array.length;
	}

	public static synchronized Object[] newObjectArray(int size) {
		liveBytes += 4L * size;
		return new Object[size];
	}

	public static synchronized void freeObjectArray(Object[] array) {
		liveBytes -= 4L * array.length;
	}

	public static synchronized byte[] newByteArray(int size) {
		liveBytes += size;
		return new byte[size];
	}

	public static synchronized void freeByteArray(byte[] array) {
		liveBytes -= array.length;
	}

	public static synchronized char[] newCharArray(int size) {
		liveBytes += 2L * size;
		return new char[size];
	}

	public static synchronized void freeCharArray(char[] array) {
		liveBytes -= 2L * array.length;
	}

	/** Counts an array as lying unused in a pool (held true) or as taken out of it. */
	public static synchronized void hold(Object array, boolean held) {
		long bytes = sizeOf(array);
		heldBytes += held ? bytes : -bytes;
	}

	/** @return bytes of the arrays that are alive and in use */
	public static synchronized long bytesInUse() {
		return liveBytes - heldBytes;
	}

	/** @return bytes of the arrays that lie unused in a pool */
	public static synchronized long bytesFree() {
		return heldBytes;
	}

	private static long sizeOf(Object array) {
		if (array instanceof byte[]) {
			return ((byte[]) array).length;
		}
		if (array instanceof char[]) {
			return 2L * ((char[]) array).length;
		}
		if (array instanceof int[]) {
			return 4L * ((int[]) array).length;
		}
		return 4L * ((Object[]) array).length;
	}
}
