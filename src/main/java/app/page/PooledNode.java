package app.page;

import app.game.GameManager;
import app.view.View;
import neat.crypt.ByteSource;
import neat.dump.core.Command;
import neat.system.Poolable;

/**
 * A view made from a record: the game manager opens it (attach) with the
 * record it was made from, its definition, which the node keeps until it
 * is recycled, and with itself as the node's host.
 */
public abstract class PooledNode implements View, Poolable {

	/** the game manager that opened this node */
	protected GameManager gameManager = null;

	private Command definition = null;
	private ByteSource key = null;

	/** Hands the node its host and the record it was made from. */
	public void attach(GameManager host, Command command) {
		gameManager = host;
		bind(command);
	}

	protected void bind(Command command) {
		setDefinition(command);
	}

	protected void setDefinition(Command command) {
		definition = command;
	}

	public Command getDefinition() {
		return definition;
	}

	public Command getSpec() {
		return getDefinition();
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
