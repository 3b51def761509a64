package app.page;

import app.view.View;
import neat.crypt.ByteSource;
import neat.dump.core.Command;
import neat.system.Poolable;

/**
 * A view made from a record, run in a page: the page handler (gameManager)
 * binds it to the record it was made from, its definition, which the node
 * keeps until it is recycled, loads it and ticks it each frame.
 */
public abstract class PooledNode implements View, Poolable {

	/** the page handler the node runs in */
	protected GameConfig gameManager = null;

	private Command definition = null;
	private ByteSource key = null;

	/** Hands the node the record it was made from (for a host outside the page). */
	public void attach(Command command) {
		bind(command);
	}

	protected void bind(Command command) {
		setDefinition(command);
	}

	protected void setDefinition(Command command) {
		setRenderContext(command);
	}

	/** Keeps the record the node was made from (and deletes it when the node is recycled). */
	protected void setRenderContext(Command command) {
		definition = command;
	}

	public Command getElement() {
		return definition;
	}

	public Command getDefinition() {
		return getElement();
	}

	public Command getSpec() {
		return getElement();
	}

	/** Called once the node is bound, to load what it shows. */
	protected void onLoad() {
	}

	/** Moves the node on by ms milliseconds; called each frame. */
	public void tick(int ms) {
	}

	public ByteSource getKey() {
		return key;
	}

	public void setKey(ByteSource key) {
		if (this.key != null) {
			this.key.delete();
		}
		this.key = key == null ? null : key.copy();
	}

	public void reuse() {
	}

	public void recycle() {
		if (definition != null) {
			definition.delete();
			definition = null;
		}
		setKey(null);
		gameManager = null;
	}
}
