package app.graphics;

import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.crypt.dump.Handle;
import neat.media.image.shadow.Sprite;
import neat.system.ObjectPool;

public class Tile extends Shadow {

	private static ObjectPool pool;

	/**
	 * Key for decoding the pooled class name.
	 */
	private final static int[] cipher = { 124, 60, 53, 107, 111 };

	/**
	 * Associated pool class.
	 */
	private static Class tileClass;

	/**
	 * Associated pool class name.
	 */
	private static String tileClassName;

	static {
		char[] buf = "\u001DLEE\u0008\u000E]E\u0003\u0006\u001FO\u001B?\u0006\u0010Y".toCharArray();
		for (int i = 0, imax = buf.length; i < imax; ++i)
			buf[i] = (char) (buf[i] ^ cipher[i % 5]);
		tileClassName = new String(buf).intern();
		pool = new ObjectPool(tileClass != null ? tileClass : (tileClass = forName(tileClassName)));
	}

	/**
	 * Returns this object to the tile pool.
	 */
	public void release() {
		pool.release(this);
	}

	/**
	 * Returns an object from the tile pool.
	 * 
	 * @return an object from the tile pool
	 */
	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	/**
	 * Returns an object from the tile pool.
	 * 
	 * @return an object from the tile pool
	 */
	public static Tile newTile() {
		return (Tile) pool.obtain();
	}

	/**
	 * Resets the fields to their defaults.
	 */
	public void reuse() {
		super.reuse();
		width = 1;
		height = 1;
		offsetX = 0;
		offsetY = 0;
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
		if (shapeA != null) {
			shapeA.delete();
			shapeA = null;
		}
		if (layerA != null) {
			layerA.delete();
			layerA = null;
		}
		if (layerB != null) {
			layerB.delete();
			layerB = null;
		}
		if (maskA != null) {
			maskA.delete();
			maskA = null;
		}
		if (pathA != null) {
			pathA.delete();
			pathA = null;
		}
		if (pathB != null) {
			pathB.delete();
			pathB = null;
		}
		super.recycle();
	}

	public int height;

	public Handle brushA = null;

	public Handle brushB = null;

	public Handle shapeA = null;

	public Sprite layerA = null;

	public Sprite layerB = null;

	public int offsetX;

	public int offsetY;

	public Handle maskA = null;

	public Sprite pathA = null;

	public Sprite pathB = null;

	public int width;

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
