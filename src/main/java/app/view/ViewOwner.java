package app.view;

/**
 * A scene that owns the views made for it: it is told of each one.
 */
public interface ViewOwner {

	public void adopt(View view);
}
