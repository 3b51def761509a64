package neat.system;

/**
 * An object kept by an {@link ObjectPool}: the pool calls reuse() when it
 * hands the object out and recycle() when the object is given back.
 */
public interface Poolable extends Deletable {

	/** Makes the object ready for use; called as it leaves the pool. */
	public void reuse();

	/** Clears the object; called as it goes back to the pool. */
	public void recycle();
}
