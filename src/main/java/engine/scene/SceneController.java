package engine.scene;

import app.game.GameManager;
import app.page.PooledNode;
import engine.component.data.ComponentData;
import neat.crypt.ByteSource;
import neat.dump.core.Command;

/**
 * A part of the program run with a component record: the game manager
 * opens it with its record (getData) and runs it; it reaches the program
 * through its manager and tells it of its progress by messages.
 */
public abstract class SceneController extends PooledNode {

	/** the message a controller sends when it is done */
	public static final String END = "end";

	protected GameManager manager = null;

	/** Hands the controller its manager and its record. */
	public void attach(GameManager host, Command command) {
		manager = host;
		attach(command);
	}

	protected void setDefinition(Command command) {
		setData((ComponentData) command);
	}

	protected void setData(ComponentData data) {
		super.setDefinition(data);
	}

	public ComponentData getData() {
		return (ComponentData) getDefinition();
	}

	/** Tells the manager message (END: this controller is done). */
	public void sendMessage(ByteSource message) {
		manager.onMessage(this, message);
	}

	public void recycle() {
		super.recycle();
		manager = null;
	}
}
