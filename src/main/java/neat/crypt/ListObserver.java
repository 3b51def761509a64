package neat.crypt;

/**
 * Told of the changes to a list, so that a cursor over it keeps its place.
 */
public interface ListObserver {

	public void onInserted(int index);

	public void onRemoved(int index);

	public void onCleared();
}
