package app.pool2;

import app.effect2.Board;
import app.game.GameManager;
import app.scene.SceneView;
import neat.core.data.ResourceLoader;
import neat.crypt.ByteSource;
import neat.crypt.LaggedRandom;
import neat.crypt.ObjectIterator;
import neat.crypt.ObjectList;
import neat.crypt.dump.DumpList;
import neat.crypt.dump.Shadow;
import neat.geom.Fixed;
import neat.geom.linear.Matrix;
import neat.geom.linear.Vector3;
import neat.geom.transform.Transform;

/**
 * The effect runtime of the running game: it builds effects by the
 * definitions of the "effects" data document, runs them each frame
 * (update), and finds them by their keys; it also keeps the random numbers
 * the effects draw from, the detail level, and the scratch values they share
 * while one of them computes. The program's start creates it; the last one
 * created is the current one.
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

	private final ObjectList emitters = ObjectList.obtain();
	private SceneView scene = null;

	/** the data document of the effect definitions */
	static final ByteSource DEFINITIONS = ByteSource.of("effects");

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

	/** @return the board the game plays on: the first view of the running game that is a Board, or null */
	public Board getBoard() {
		if (GameManager.getCurrentScene() == null) {
			return null;
		}
		Board board = null;
		ObjectIterator i = GameManager.views();
		while (board == null && i.hasNext()) {
			Object view = i.next();
			if (view instanceof Board) {
				board = (Board) view;
			}
		}
		i.delete();
		return board;
	}

	public int getLevel() {
		return level;
	}

	/** @return layer, no higher than the detail level */
	public int layer(int layer) {
		return Math.min(layer, level);
	}

	// effects

	/**
	 * @return a builder for the effect defined under name in the effects
	 *         data document (a list of its parameters), or null where none is
	 */
	public Builder builder(ByteSource name) {
		Shadow definition = ResourceLoader.getInstance().load(DEFINITIONS, null, name);
		if (!(definition instanceof DumpList)) {
			return null;
		}
		Builder builder = Builder.obtain(this, name, (DumpList) definition);
		definition.delete();
		builder.setScene(scene);
		return builder;
	}

	public Builder createBuilder(ByteSource name) {
		return builder(name);
	}

	public Builder getBuilder(ByteSource name) {
		return builder(name);
	}

	public Builder openBuilder(ByteSource name) {
		return builder(name);
	}

	public Builder getEmitter(ByteSource name) {
		return builder(name);
	}

	/** @return the running effect of key (see EmitterState.key()), or null */
	public EmitterState findEmitter(ByteSource key) {
		for (int i = 0; i < emitters.size(); i++) {
			EmitterState state = (EmitterState) emitters.get(i);
			if (state.is(key)) {
				return state;
			}
		}
		return null;
	}

	public EmitterState find(ByteSource key) {
		return findEmitter(key);
	}

	/** Deletes every running effect at once, with its items (while their scene is still open). */
	public void reset() {
		while (!emitters.isEmpty()) {
			((EmitterState) emitters.get(0)).delete();
		}
	}

	/** Sets the scene new effects draw in. */
	public void attachScene(SceneView scene) {
		this.scene = scene;
	}

	/** @return the scene new effects of the current runtime draw in */
	public static SceneView defaultMode() {
		return current.scene;
	}

	void add(EmitterState state) {
		emitters.add(state);
	}

	void remove(EmitterState state) {
		emitters.remove(state);
	}

	/** Moves every running effect on by delta milliseconds, and deletes those that are done. */
	public void update(int delta) {
		Object[] running = new Object[emitters.size()];
		for (int i = 0; i < running.length; i++) {
			running[i] = emitters.get(i);
		}
		for (int i = 0; i < running.length; i++) {
			EmitterState state = (EmitterState) running[i];
			if (!emitters.contains(state)) {
				continue;
			}
			if (state.isDone()) {
				state.delete();
			} else {
				state.update(delta);
			}
		}
	}
}
