package app.graphics;

import neat.crypt.ByteSource;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.media.brush.shadow.Stroke;
import neat.system.ObjectPool;

public class Selector extends Shadow {

	private static ObjectPool pool;

	/**
	 * Key for decoding the pooled class name.
	 */
	private final static int[] cipher = { 3, 36, 85, 14, 113 };

	/**
	 * Associated pool class.
	 */
	private static Class selectorClass;

	/**
	 * Associated pool class name.
	 */
	private static String selectorClassName;

	static {
		char[] buf = "bT% \u0016qE%f\u0018`W{]\u0014oA6z\u001Eq".toCharArray();
		for (int i = 0, imax = buf.length; i < imax; ++i)
			buf[i] = (char) (buf[i] ^ cipher[i % 5]);
		selectorClassName = new String(buf).intern();
		pool = new ObjectPool(selectorClass != null ? selectorClass : (selectorClass = forName(selectorClassName)));
	}

	/**
	 * Returns this object to the selector pool.
	 */
	public void release() {
		pool.release(this);
	}

	/**
	 * Returns an object from the selector pool.
	 * 
	 * @return an object from the selector pool
	 */
	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	/**
	 * Returns an object from the selector pool.
	 * 
	 * @return an object from the selector pool
	 */
	public static Selector newSelector() {
		return (Selector) pool.obtain();
	}

	/**
	 * Resets the fields to their defaults.
	 */
	public void reuse() {
		super.reuse();
		selected = false;
		index = -1;
	}

	/**
	 * Deletes the held objects and clears their references.
	 */
	public void recycle() {
		if (brushA != null) {
			brushA.delete();
			brushA = null;
		}
		if (pointerA != null) {
			pointerA.delete();
			pointerA = null;
		}
		if (pathA != null) {
			pathA.delete();
			pathA = null;
		}
		if (brushB != null) {
			brushB.delete();
			brushB = null;
		}
		if (pathB != null) {
			pathB.delete();
			pathB = null;
		}
		if (pathC != null) {
			pathC.delete();
			pathC = null;
		}
		super.recycle();
	}

	public boolean selected;

	public Handle brushA = null;

	public Stroke pointerA = null;

	public ByteSource pathA = null;

	public Handle brushB = null;

	public int index;

	public ByteSource pathB = null;

	public ByteSource pathC = null;

	/**
	 * Performs a static lookup on a class type.
	 *
	 * @param className the fully qualified name of the desired class
	 * @return the found class
	 */
	static Class forName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
