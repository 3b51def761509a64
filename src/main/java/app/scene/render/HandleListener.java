package app.scene.render;

/**
 * The owner of {@link Handle}s: told when a handle of its own is given up,
 * and when one of its handles loses a link.
 */
public interface HandleListener {

	/** A handle of this owner is being deleted; the owner lets it go. */
	public void validateHandle(Handle handle);

	/** A link of handle (this owner's) to a handle of from was dropped. */
	public void onHandleChanged(Handle handle, HandleListener from);
}
