package neat.dump;

import neat.crypt.ByteSource;
import neat.crypt.ObjectIterator;

/**
 * A record whose members are the entries of a map.
 */
public interface MapNode extends DumpNode {

	/** @return an iterator over the entry values */
	public ObjectIterator entries();

	/** @return the name of the entry with that value, or null */
	public ByteSource nameOf(Object value);
}
