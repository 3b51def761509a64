package app.editor;

import neat.geom.transform.Transform;

/**
 * A slot item that is a whole screen or dialog of the game's UI: it lays its
 * widgets out on the stage and follows its item's fade.
 */
public abstract class Screen extends Item {

	/** @return the screen's fade, 0 (hidden) to 1 */
	public float getScale() {
		return getAlpha();
	}

	/** @return where the screen is placed on the stage */
	public Transform getScreenTransform() {
		return getOffset();
	}

	public Transform getWorldTransform() {
		return getScreenTransform();
	}
}
