package app.pool2;

import neat.crypt.LaggedRandom;
import neat.geom.Fixed;
import neat.geom.linear.Matrix;
import neat.geom.linear.Vector3;
import neat.geom.transform.Transform;

/**
 * The effect runtime of the running game: the random numbers the effects
 * draw from, the detail level, and the scratch values they share while one
 * of them computes. The program's start creates it; the last one created is
 * the current one.
 */
public class Context {

	private static Context current = null;

	/** scratch values, valid only during one computation */
	public final Matrix tempMatrix = Matrix.obtain();
	public final Matrix matrixA = Matrix.obtain();
	public final Matrix matrixB = Matrix.obtain();
	public final Matrix matrixC = Matrix.obtain();
	public final Fixed fixedA = Fixed.obtain();
	public final Fixed fixedB = Fixed.obtain();
	public final Transform transform = Transform.obtain();
	public final Vector3 basis = Vector3.obtain();

	private final LaggedRandom random;

	/** detail level: below 2 the effects keep their larger counts (see Node.setRange) */
	private final int level = 2;

	/**
	 * @param seed the seed of the effects' random numbers
	 */
	public Context(int seed) {
		random = LaggedRandom.acquire();
		random.setSeed(seed);
		current = this;
	}

	/** @return the current effect runtime, or null before the program created one */
	public static Context get() {
		return current;
	}

	/** @return a random number from 0 to bound - 1 from the current runtime */
	public static int randomInt(int bound) {
		return current.nextInt(bound);
	}

	/** @return a random number from 0 to bound - 1 (bound at most 32767) */
	public int nextInt(int bound) {
		return random.nextBounded(bound);
	}

	/** Sets value to a random fraction from 0 up to 1. */
	public void randomize(Fixed value) {
		value.setRaw(random.nextRaw());
	}

	public int getLevel() {
		return level;
	}

	/** @return layer, no higher than the detail level */
	public int layer(int layer) {
		return Math.min(layer, level);
	}
}
