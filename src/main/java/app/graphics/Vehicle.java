package app.graphics;

import neat.crypt.ByteSource;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.geom.handle.GeomHandle;
import neat.system.ObjectPool;

public class Vehicle extends Shadow {

	private static ObjectPool pool;

	/**
	 * Key for decoding the pooled class name.
	 */
	private final static int[] cipher = { 62, 32, 91, 55, 80 };

	/**
	 * Associated pool class.
	 */
	private static Class vehicleClass;

	/**
	 * Associated pool class name.
	 */
	private static String vehicleClassName;

	static {
		char[] buf = "_P+\u00197LA+_9]Sua5VI8[5".toCharArray();
		for (int i = 0, imax = buf.length; i < imax; ++i)
			buf[i] = (char) (buf[i] ^ cipher[i % 5]);
		vehicleClassName = new String(buf).intern();
		pool = new ObjectPool(vehicleClass != null ? vehicleClass : (vehicleClass = forName(vehicleClassName)));
	}

	/**
	 * Returns this object to the vehicle pool.
	 */
	public void release() {
		pool.release(this);
	}

	/**
	 * Returns an object from the vehicle pool.
	 * 
	 * @return an object from the vehicle pool
	 */
	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	/**
	 * Returns an object from the vehicle pool.
	 * 
	 * @return an object from the vehicle pool
	 */
	public static Vehicle newVehicle() {
		return (Vehicle) pool.obtain();
	}

	/**
	 * Resets the fields to their defaults.
	 */
	public void reuse() {
		super.reuse();
		speed = 1;
		positionX = 0;
		positionY = 0;
		limitX = 1000;
		angle = 0;
		limitY = 1000;
		maxSpeed = 1000;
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
		if (pathB != null) {
			pathB.delete();
			pathB = null;
		}
		if (pathC != null) {
			pathC.delete();
			pathC = null;
		}
		if (bodyA != null) {
			bodyA.delete();
			bodyA = null;
		}
		if (bodyB != null) {
			bodyB.delete();
			bodyB = null;
		}
		super.recycle();
	}

	public int speed;

	public int positionX;

	public int positionY;

	public int limitX;

	public int angle;

	public int limitY;

	public int maxSpeed;

	public Handle brushA = null;

	public Handle brushB = null;

	public ByteSource pathA = null;

	public ByteSource pathB = null;

	public ByteSource pathC = null;

	public GeomHandle bodyA = null;

	public GeomHandle bodyB = null;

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
