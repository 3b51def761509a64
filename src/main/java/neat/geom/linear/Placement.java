package neat.geom.linear;

import neat.geom.Fixed;
import neat.geom.pose.Projector;
import neat.system.ObjectPool;

/**
 * A pooled flat placement (also read as a pose or a 3x3 matrix): a position
 * x, y, an angle in degrees held in z, and a uniform scale, 1 when obtained.
 * The callers' names for its parts: position (the whole vector), offset
 * (y), angle and rotation (z).
 */
public class Placement extends Vector3 {

	private static ObjectPool pool = new ObjectPool(Placement.class);

	/** the whole placement vector */
	public Vector3 position = null;

	/** the y position */
	public Fixed offset = null;

	/** the angle in degrees, z */
	public Fixed angle = null;
	public Fixed rotation = null;

	public Fixed scale = null;

	public static Placement obtain() {
		return (Placement) pool.obtain();
	}

	public static Placement create() {
		return obtain();
	}

	protected Vector3 newInstance() {
		return obtain();
	}

	public Placement set(Placement value) {
		super.set(value);
		scale.copy(value.scale);
		return this;
	}

	public Placement copy() {
		return ((Placement) newInstance()).set(this);
	}

	/** Sets the position and angle from a transform vector, with scale 1. */
	public Placement load(Vector3 value) {
		super.set(value);
		scale.set(1L);
		return this;
	}

	/** Adds the other placement's position and angle and multiplies by its scale. */
	public Placement combine(Placement value) {
		super.add(value);
		scale.multiply(value.scale);
		return this;
	}

	/**
	 * Places this placement within value: turns the position by value's
	 * angle, then adds value's position and angle.
	 */
	public Placement apply(Vector3 value) {
		double a = Math.toRadians(toDouble(value.z));
		double px = toDouble(x);
		double py = toDouble(y);
		x.setRaw(Math.round((Math.cos(a) * px - Math.sin(a) * py) * Fixed.ONE));
		y.setRaw(Math.round((Math.sin(a) * px + Math.cos(a) * py) * Fixed.ONE));
		super.add(value);
		return this;
	}

	/**
	 * Takes the projector's share of this placement: position and angle
	 * times the factor, scale moved from 1 toward its value by the factor.
	 */
	public Placement apply(Projector projector) {
		super.scale(projector.factor);
		scale.setRaw(scale.getX() - Fixed.ONE).multiply(projector.factor);
		scale.setRaw(scale.getX() + Fixed.ONE);
		return this;
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		super.reuse();
		scale = Fixed.obtain();
		scale.set(1L);
		position = this;
		offset = y;
		angle = rotation = z;
	}

	public void recycle() {
		scale.delete();
		scale = null;
		position = null;
		offset = angle = rotation = null;
		super.recycle();
	}
}
