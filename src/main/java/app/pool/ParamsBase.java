package app.pool;

import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;

/**
 * The extra parameters of a slot of the UI scene (app.editor.Scene2.addSlot):
 * the reference to the slot's own record (source), which the scene makes the
 * item from before it hands the item these parameters.
 */
public abstract class ParamsBase extends Shadow {

	public Handle source = null;

	public void recycle() {
		if (source != null) {
			source.delete();
			source = null;
		}
		super.recycle();
	}
}
