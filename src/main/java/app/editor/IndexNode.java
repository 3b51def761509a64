package app.editor;

/**
 * The index node, one of the UI scene's exclusive nodes (Scene2.showIndexNode).
 */
public abstract class IndexNode extends Actor {

	/**
	 * The implementation sets what the index and flag select; no range is checked here.
	 */
	public abstract void configure(int index, boolean flag);
}
