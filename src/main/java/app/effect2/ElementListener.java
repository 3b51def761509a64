package app.effect2;

/**
 * Told when an element it listens to is released (recycled or the listener
 * removed).
 */
public interface ElementListener {

	public void elementReleased(PooledElement element);
}
