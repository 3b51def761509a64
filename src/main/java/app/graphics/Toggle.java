package app.graphics;

import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

public class Toggle extends Shadow {

	private static ObjectPool pool;

	/**
	 * Key for decoding the pooled class name.
	 */
	private final static int[] cipher = { 76, 97, 46, 38, 91 };

	/**
	 * Associated pool class.
	 */
	private static Class toggleClass;

	/**
	 * Associated pool class name.
	 */
	private static String toggleClassName;

	static {
		char[] buf = "-\u0011^\u0008<>\u0000^N2/\u0012\u0000r4+\u0006BC".toCharArray();
		for (int i = 0, imax = buf.length; i < imax; ++i)
			buf[i] = (char) (buf[i] ^ cipher[i % 5]);
		toggleClassName = new String(buf).intern();
		pool = new ObjectPool(toggleClass != null ? toggleClass : (toggleClass = forName(toggleClassName)));
	}

	/**
	 * Returns this object to the toggle pool.
	 */
	public void release() {
		pool.release(this);
	}

	/**
	 * Returns an object from the toggle pool.
	 * 
	 * @return an object from the toggle pool
	 */
	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	/**
	 * Returns an object from the toggle pool.
	 * 
	 * @return an object from the toggle pool
	 */
	public static Toggle newToggle() {
		return (Toggle) pool.obtain();
	}

	/**
	 * Resets the fields to their defaults.
	 */
	public void reuse() {
		super.reuse();
		primaryEnabled = false;
		secondaryEnabled = false;
	}

	/**
	 * Deletes the held objects and clears their references.
	 */
	public void recycle() {
		if (controllerRef != null) {
			controllerRef.delete();
			controllerRef = null;
		}
		if (buttonRef != null) {
			buttonRef.delete();
			buttonRef = null;
		}
		super.recycle();
	}

	public boolean primaryEnabled;

	public boolean secondaryEnabled;

	public Handle controllerRef = null;

	public Handle buttonRef = null;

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
