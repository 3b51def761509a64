package app.view;

/**
 * Told when a view is added to or removed from a view graph.
 */
public interface Listener {

	public void viewAdded(View view);

	public void viewRemoved(View view);
}
