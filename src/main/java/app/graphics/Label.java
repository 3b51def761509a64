package app.graphics;

import neat.crypt.ByteSource;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.geom.handle.GeomHandle;
import neat.media.image.shadow.Sprite;
import neat.system.ObjectPool;

public class Label extends Shadow {

	private static ObjectPool pool;

	/**
	 * Key for decoding the pooled class name.
	 */
	private final static int[] cipher = { 76, 93, 112, 108, 16 };

	/**
	 * Associated pool class.
	 */
	private static Class labelClass;

	/**
	 * Associated pool class name.
	 */
	private static String labelClassName;

	static {
		char[] buf = "--\u0000Bw><\u0000\u0004y/.^ q.8\u001C".toCharArray();
		for (int i = 0, imax = buf.length; i < imax; ++i)
			buf[i] = (char) (buf[i] ^ cipher[i % 5]);
		labelClassName = new String(buf).intern();
		pool = new ObjectPool(labelClass != null ? labelClass : (labelClass = forName(labelClassName)));
	}

	/**
	 * Returns this object to the label pool.
	 */
	public void release() {
		pool.release(this);
	}

	/**
	 * Returns an object from the label pool.
	 * 
	 * @return an object from the label pool
	 */
	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	/**
	 * Returns an object from the label pool.
	 * 
	 * @return an object from the label pool
	 */
	public static Label newLabel() {
		return (Label) pool.obtain();
	}

	/**
	 * Resets the fields to their defaults.
	 */
	public void reuse() {
		super.reuse();
		spacing = 0;
	}

	/**
	 * Deletes the held objects and clears their references.
	 */
	public void recycle() {
		if (textA != null) {
			textA.delete();
			textA = null;
		}
		if (fontA != null) {
			fontA.delete();
			fontA = null;
		}
		if (fontB != null) {
			fontB.delete();
			fontB = null;
		}
		if (textB != null) {
			textB.delete();
			textB = null;
		}
		if (pathA != null) {
			pathA.delete();
			pathA = null;
		}
		if (fontC != null) {
			fontC.delete();
			fontC = null;
		}
		if (fontD != null) {
			fontD.delete();
			fontD = null;
		}
		if (styleA != null) {
			styleA.delete();
			styleA = null;
		}
		if (textC != null) {
			textC.delete();
			textC = null;
		}
		if (pathB != null) {
			pathB.delete();
			pathB = null;
		}
		super.recycle();
	}

	public int spacing;

	public Handle textA = null;

	public GeomHandle fontA = null;

	public GeomHandle fontB = null;

	public Handle textB = null;

	public ByteSource pathA = null;

	public GeomHandle fontC = null;

	public GeomHandle fontD = null;

	public Sprite styleA = null;

	public Handle textC = null;

	public ByteSource pathB = null;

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
