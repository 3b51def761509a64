/*
 * Declares an abstract iterator whose subclasses supply the element access, size, length, offset
 * and buffer handling, plus a getter and setter for the pool that owns the item; recycle reaches
 * that pool only through getPool, so a subclass's getPool decides where the item is released.
 */
package neat.crypt;

import neat.system.Poolable;

public abstract class PooledItem implements ObjectIterator, Poolable {

	protected abstract void setPool(PoolableObject pool);
	protected abstract PoolableObject getPool();
	protected abstract void resetState();
	protected abstract void setLength(int length);
	protected abstract void setOffset(int offset);
	protected abstract void clearBuffer();
	
	public abstract boolean isValid();
	
	public abstract Object next();
	
	public abstract boolean hasNext();

	public abstract Object current();
	
	public abstract int size();

	public abstract void advance();
	
	// Poolable
	/**
	 * Primitive initialization method.
	 */
	public void reuse() {
	}

	/**
	 * Primitive cleanup method.
	 */
	public void recycle() {
		// hand back to the owner, if any
		PoolableObject pool = getPool();
		// With no pool set, recycling does nothing.
		if (pool != null) {
			pool.release(this);
		}
	}

	public abstract void delete();
}
