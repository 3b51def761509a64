package app.graphics;

import neat.crypt.ByteSource;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.geom.handle.GeomHandle;
import neat.system.ObjectPool;

public class Marker extends Shadow {

	private static ObjectPool pool;

	/**
	 * Key for decoding the pooled class name.
	 */
	private final static int[] cipher = { 18, 27, 73, 27, 41 };

	/**
	 * Associated pool class.
	 */
	private static Class markerClass;

	/**
	 * Associated pool class name.
	 */
	private static String markerClassName;

	static {
		char[] buf = "sk95N`z9s@qhgVH`p,i".toCharArray();
		for (int i = 0, imax = buf.length; i < imax; ++i)
			buf[i] = (char) (buf[i] ^ cipher[i % 5]);
		markerClassName = new String(buf).intern();
		pool = new ObjectPool(markerClass != null ? markerClass : (markerClass = forName(markerClassName)));
	}

	/**
	 * Returns this object to the marker pool.
	 */
	public void release() {
		pool.release(this);
	}

	/**
	 * Returns an object from the marker pool.
	 * 
	 * @return an object from the marker pool
	 */
	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	/**
	 * Returns an object from the marker pool.
	 * 
	 * @return an object from the marker pool
	 */
	public static Marker newMarker() {
		return (Marker) pool.obtain();
	}

	/**
	 * Resets the fields to their defaults.
	 */
	public void reuse() {
		super.reuse();
		markerIndex = 1;
	}

	/**
	 * Deletes the held objects and clears their references.
	 */
	public void recycle() {
		if (brushA != null) {
			brushA.delete();
			brushA = null;
		}
		if (brushB != null) {
			brushB.delete();
			brushB = null;
		}
		if (pathA != null) {
			pathA.delete();
			pathA = null;
		}
		if (shapeA != null) {
			shapeA.delete();
			shapeA = null;
		}
		if (brushC != null) {
			brushC.delete();
			brushC = null;
		}
		if (brushD != null) {
			brushD.delete();
			brushD = null;
		}
		if (brushE != null) {
			brushE.delete();
			brushE = null;
		}
		if (shapeB != null) {
			shapeB.delete();
			shapeB = null;
		}
		if (brushF != null) {
			brushF.delete();
			brushF = null;
		}
		if (brushG != null) {
			brushG.delete();
			brushG = null;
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

	public int markerIndex;

	public GeomHandle brushA = null;

	public GeomHandle brushB = null;

	public ByteSource pathA = null;

	public Handle shapeA = null;

	public GeomHandle brushC = null;

	public GeomHandle brushD = null;

	public GeomHandle brushE = null;

	public Handle shapeB = null;

	public GeomHandle brushF = null;

	public GeomHandle brushG = null;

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
