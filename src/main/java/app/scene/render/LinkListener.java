package app.scene.render;

/**
 * An item told when its place in an {@link ItemTable} changed.
 */
public interface LinkListener {

	/** @param next the link now after the item's own, null at the end */
	public void onAttachChanged(ItemLink next);
}
