package app.page;

import app.view.View;
import neat.crypt.ByteSource;
import neat.dump.core.Command;
import neat.system.Poolable;

/**
 * A view of a page element that runs in a page: the page handler
 * (gameManager) binds it to its element, loads it and ticks it each frame.
 */
public abstract class PooledNode implements View, Poolable {

	/** the page handler the node runs in */
	protected GameConfig gameManager = null;

	private Command element = null;
	private ByteSource key = null;

	/** @return the element the node was made for */
	public Command getElement() {
		return element;
	}

	public Command getSpec() {
		return getElement();
	}

	/** Binds the node to its element, which it keeps (and deletes when it is deleted). */
	protected void setRenderContext(Command element) {
		this.element = element;
	}

	public void bind(Command element) {
		setRenderContext(element);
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
		setKey(null);
		if (element != null) {
			element.delete();
			element = null;
		}
		gameManager = null;
	}
}
