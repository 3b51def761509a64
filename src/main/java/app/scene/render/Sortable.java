package app.scene.render;

/**
 * An item that an {@link ItemTable} keeps in order: an item that compares
 * lower than another is drawn before it.
 */
public interface Sortable extends SceneItem {

	/** @return less than 0 if this item goes before other, more than 0 if after, 0 if either way */
	public int compareLayer(Sortable other);
}
