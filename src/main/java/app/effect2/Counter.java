package app.effect2;

import app.pool2.Builder;
import app.pool2.Context;
import app.pool2.EmitterState;
import neat.crypt.ByteSource;
import neat.geom.Fixed;
import neat.geom.linear.Vector3;
import neat.system.ObjectPool;

/**
 * The element of a chain (EffectRegistry) the game is played with: its kind
 * (a symbol, see Stage) and kind index, whether it is a bonus or a step
 * element; it is lit (selected) from the moment it comes in, which a line
 * reaching it (advance) keeps, and starts effects where it stands (applyEffect).
 */
public class Counter extends ComponentNode {

	private static ObjectPool pool = new ObjectPool(Counter.class);

	private char kind;
	private int index;
	private boolean bonus;
	private boolean step;
	private Vector3 pose = null;

	public static Counter obtain(Board board, EffectRegistry registry) {
		Counter counter = (Counter) pool.obtain();
		counter.board = board;
		counter.attach(registry);
		counter.setVisible2(true);
		counter.setSelected(true);
		return counter;
	}

	/** Sets the element's kind and kind index; the kinds 'b' and 'e' make a bonus and a step element. */
	public void setKind(char kind, int index) {
		this.kind = kind;
		this.index = index;
		bonus = kind == 'b';
		step = kind == 'e';
		setPrimaryKey(kind);
	}

	public char getKind() {
		return kind;
	}

	public int getIndex() {
		return index;
	}

	public boolean isBonus() {
		return bonus;
	}

	public boolean isStep() {
		return step;
	}

	/** @return true if the element stands at least distance along its path */
	public boolean hasAtLeast(int distance) {
		return getPosition().toLong() >= distance;
	}

	/** @return where the element stands (x, y and heading), kept by the element */
	public Vector3 getPose() {
		getPosition(pose);
		return pose;
	}

	/** @return the radius of the elements of its chain */
	public Fixed getRadius() {
		return manager == null ? null : manager.getRadius();
	}

	public boolean hasLeft() {
		return hasParent();
	}

	public LinkedEffectNode leftNode() {
		return getParent();
	}

	public boolean hasRight() {
		return hasGrandParent();
	}

	public LinkedEffectNode rightNode() {
		return getGrandParent();
	}

	/** Lets the bingo board know when the element goes. */
	public void bind(BingoBoard lines) {
		addListener(lines);
	}

	public void unbind(BingoBoard lines) {
		removeListener(lines);
	}

	/** A line of the bingo board reached the element: it is lit (as it already is from its start). */
	public void advance() {
		setSelected(true);
	}

	/** Starts the effect named key (an emitter of the board's effect runtime) where the element stands. */
	public void applyEffect(ByteSource key) {
		Context scene = board.getScene();
		if (scene == null || key == null) {
			return;
		}
		Builder builder = scene.getBuilder(key);
		if (builder == null) {
			return;
		}
		builder.setScene(board.getEngine());
		EmitterState emitter = builder.build();
		if (emitter != null) {
			Vector3 at = Vector3.create();
			getPosition(at);
			emitter.setMatrix(at);
			at.delete();
			emitter.start();
		}
	}

	/** Takes the element off its chain and deletes it. */
	public void release() {
		if (manager != null) {
			manager.remove(this);
		}
		delete();
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		super.reuse();
		kind = 'x';
		index = -1;
		bonus = step = false;
		pose = Vector3.create();
	}

	public void recycle() {
		pose.delete();
		pose = null;
		super.recycle();
	}
}
