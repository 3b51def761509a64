package neat.geom.motion;

import neat.geom.Fixed;
import neat.geom.Point;
import neat.geom.linear.Vector3;
import neat.system.ObjectPool;

/**
 * A pooled move along a heading: the position (the vector part x, y, z), a
 * direction dirX, dirY, a speed, a scale and a rate (1 when obtained) and a
 * time. setFrom(start) puts the position where the move from start ends:
 * start + direction * (speed + scale * rate) * time.
 */
public class Path extends Vector3 {

	private static ObjectPool pool = new ObjectPool(Path.class);

	public Fixed dirX = null;
	public Fixed dirY = null;
	public Fixed speed = null;

	private Fixed scale = null;
	private Fixed rate = null;
	private int time = 0;

	public static Path obtain() {
		return (Path) pool.obtain();
	}

	protected Vector3 newInstance() {
		return obtain();
	}

	/** Copies the whole move: position, direction, speed, scale, rate and time. */
	public Path set(Path value) {
		super.set(value);
		dirX.copy(value.dirX);
		dirY.copy(value.dirY);
		speed.copy(value.speed);
		scale.copy(value.scale);
		rate.copy(value.rate);
		time = value.time;
		return this;
	}

	/** Puts the position at start. */
	public Path setStart(Vector3 start) {
		super.set(start);
		return this;
	}

	/** Puts the position where the move from start ends. */
	public Path setFrom(Vector3 start) {
		Fixed distance = Fixed.obtain();
		distance.setProduct(scale, rate).add(speed).scale(time);
		super.set(start);
		x.addProduct(dirX, distance);
		y.addProduct(dirY, distance);
		distance.delete();
		return this;
	}

	public Path setScale(Point value) {
		scale.set(value);
		return this;
	}

	public Path setRate(Point value) {
		rate.set(value);
		return this;
	}

	public Path setTime(int value) {
		time = value;
		return this;
	}

	/** Turns the direction round. */
	public Path reverse() {
		dirX.negate();
		dirY.negate();
		return this;
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		super.reuse();
		dirX = Fixed.obtain();
		dirY = Fixed.obtain();
		speed = Fixed.obtain();
		scale = Fixed.obtain();
		scale.set(1L);
		rate = Fixed.obtain();
		rate.set(1L);
		time = 0;
	}

	public void recycle() {
		dirX.delete();
		dirY.delete();
		speed.delete();
		scale.delete();
		rate.delete();
		dirX = dirY = speed = scale = rate = null;
		super.recycle();
	}
}
