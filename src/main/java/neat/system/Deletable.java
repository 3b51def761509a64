package neat.system;

/**
 * An object that is given back when its user is done with it.
 */
public interface Deletable {

	/** Gives the object back (to its pool, if it has one). */
	public void delete();
}
