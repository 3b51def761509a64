package app.pool;

import app.editor.Actor;
import app.editor.Scene2;
import neat.crypt.ByteSource;
import neat.crypt.dump.Shadow;

/**
 * A record that describes an actor of an editor scene: the scene makes the
 * actor from it, and finds the actor by its key.
 */
public abstract class Message extends Shadow {

	/** the name the scene keeps the actor under */
	public ByteSource key = null;
	public int kind;

	/** @return a new actor of the kind the record describes, for the scene to set up from the record */
	public abstract Actor createActor(Scene2 scene);

	public void reuse() {
		super.reuse();
		kind = 0;
	}

	public void recycle() {
		if (key != null) {
			key.delete();
			key = null;
		}
		super.recycle();
	}
}
