package neat.crypt;

import neat.system.Deletable;

/**
 * A cursor over the items of a list or map. next() steps onto the next item
 * and returns it; current() is the item the cursor stands on; advance()
 * steps past it without returning it.
 */
public interface ObjectIterator extends Deletable {

	/**
	 * hasNext() tells whether next() has an item to step onto; hasCurrent() whether current() has
	 * one.
	 */
	public boolean hasNext();

	public Object next();

	public boolean hasCurrent();

	public Object current();

	public void advance();

	/** @return the key of the current item: its index in a list */
	public Object key();

	public Object currentKey();

	/** @return the index of the current item */
	public int index();

	/** Removes the current item from the underlying list. */
	public void remove();
}
