package neat.geom.transform;

import neat.geom.Fixed;
import neat.geom.Point;
import neat.geom.linear.Orientation;
import neat.geom.linear.Vector3;
import neat.system.ObjectPool;

/**
 * A pooled affine transform: an orientation (turn and scale, the unit axes
 * when obtained) followed by a translation, which is the vector part x, y, z.
 * Methods taking a Transform work on the whole transform; the ones taking a
 * Vector3 (callers cast to pick them) work on the translation only. It also
 * carries a uniform scale factor, 1 when obtained.
 * <p>
 * The motion steps (setDirection/setHeading, translate/applyValue,
 * setLevel/setElapsed, concat/setMatrix) build a moved point in the vector
 * part: a direction, times a speed, times the elapsed steps, plus a start.
 */
public class Transform extends Vector3 {

	private static ObjectPool pool = new ObjectPool(Transform.class);

	public Orientation orientation = null;

	/** uniform scale factor */
	public Fixed scale = null;

	/** the x translation, under the names callers read it by */
	public Fixed translation = null;
	public Fixed translateX = null;
	public Fixed offsetX = null;

	/** the y translation, under the names callers read it by */
	public Fixed translateY = null;
	public Fixed offsetY = null;

	/** the z coordinate (depth) of a spawned point */
	public Fixed position = null;

	public static Transform obtain() {
		return (Transform) pool.obtain();
	}

	public static Transform create() {
		return obtain();
	}

	protected Vector3 newInstance() {
		return obtain();
	}

	// setting

	/** Copies the whole transform. */
	public Transform set(Transform value) {
		super.set(value);
		orientation.set(value.orientation);
		scale.copy(value.scale);
		return this;
	}

	public Transform assign(Transform value) {
		return set(value);
	}

	public Transform copyFrom(Transform value) {
		return set(value);
	}

	public Transform copy(Transform value) {
		return set(value);
	}

	/** @return a new transform of this class with the same parts */
	public Transform copy() {
		return ((Transform) newInstance()).set(this);
	}

	/** Sets the identity: unit axes, no translation, scale 1. */
	public Transform reset() {
		setZero();
		orientation.setIdentity();
		scale.set(1L);
		return this;
	}

	/** Sets the translation from whole numbers. */
	public Transform setTranslation(long x, long y, long z) {
		set(x, y, z);
		return this;
	}

	/** Sets the x and y translation from whole numbers. */
	public Transform setPosition(long x, long y) {
		this.x.set(x);
		this.y.set(y);
		return this;
	}

	/** Sets the depth (z) of the translation. */
	public Transform setOffset(int depth) {
		z.set((long) depth);
		return this;
	}

	public Transform setOffset8(Vector3 value) {
		return setHeading(value);
	}

	/** Sets the uniform scale factor. */
	public Transform setScalar(Point value) {
		scale.set(value);
		return this;
	}

	/** Sets the orientation to the turn by the angles in radians about x, y and z. */
	public Transform setTurn(Vector3 radians) {
		Vector3 degrees = Vector3.obtain().set(radians).scale(DEGREES_PER_RADIAN);
		orientation.setRotation(degrees);
		degrees.delete();
		return this;
	}

	private static final Fixed DEGREES_PER_RADIAN = Fixed.ofRaw(Math.round(180 / Math.PI * Fixed.ONE));

	/** Multiplies the translation by factor. */
	public Transform multiply(Point factor) {
		return translate(factor);
	}

	// composition

	/** Sets this to this * value: value is applied first, then this. */
	public Transform multiply(Transform value) {
		Vector3 moved = Vector3.obtain();
		moved.set(value);
		orientation.apply(moved);
		super.add(moved);
		moved.delete();
		orientation.multiply(value.orientation);
		scale.multiply(value.scale);
		return this;
	}

	/** Sets this to value * this: this is applied first, then value. */
	public Transform concat(Transform value) {
		value.orientation.apply(this);
		super.add(value);
		orientation.concat(value.orientation);
		scale.multiply(value.scale);
		return this;
	}

	/** Adds value as a further transform, applied after this one: the same as concat. */
	public Transform add(Transform value) {
		return concat(value);
	}

	/** Translates by value. */
	public Transform concat(Vector3 value) {
		super.add(value);
		return this;
	}

	/** Translates by the plane offset value. */
	public Transform concat(neat.geom.vector.Vector2 value) {
		x.add(value.x);
		y.add(value.y);
		return this;
	}

	public Transform setMatrix(Vector3 value) {
		return concat(value);
	}

	/** Inverts the transform. */
	public Transform invert() {
		orientation.invert();
		orientation.apply(this);
		negate();
		if (!scale.isZero()) {
			scale.setRaw((Fixed.ONE << Fixed.SHIFT) / scale.getX());
		}
		return this;
	}

	/** Scales the axes by the coordinates of factors. */
	public Transform scale(Vector3 factors) {
		orientation.scale(factors);
		return this;
	}

	// motion steps

	/** Sets the vector part to the direction (x, y, z). */
	public Transform setDirection(Point x, Point y, Point z) {
		set(x, y, z);
		return this;
	}

	/** Sets the vector part to direction. */
	public Transform setHeading(Vector3 direction) {
		super.set(direction);
		return this;
	}

	/** Sets the vector part to the orientation's z axis times its scale. */
	public Transform setOrientation(Orientation value) {
		value.getDirection(this);
		return this;
	}

	/** Moves by value along the direction held: multiplies the vector part by value. */
	public Transform translate(Point value) {
		super.scale(value);
		return this;
	}

	public Transform applyValue(Point value) {
		return translate(value);
	}

	/** Multiplies the vector part by the number of elapsed steps. */
	public Transform setLevel(int steps) {
		super.scale((long) steps);
		return this;
	}

	public Transform setElapsed(int steps) {
		return setLevel(steps);
	}

	private void negate() {
		x.negate();
		y.negate();
		z.negate();
	}

	// Poolable

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		super.reuse();
		orientation = Orientation.obtain();
		scale = Fixed.obtain();
		scale.set(1L);
		translation = translateX = offsetX = x;
		translateY = offsetY = y;
		position = z;
	}

	public void recycle() {
		orientation.delete();
		scale.delete();
		orientation = null;
		scale = null;
		translation = translateX = offsetX = null;
		translateY = offsetY = null;
		position = null;
		super.recycle();
	}
}
