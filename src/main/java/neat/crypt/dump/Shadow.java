package neat.crypt.dump;

import neat.crypt.ByteSource;
import neat.dump.DumpNode;
import neat.system.Poolable;

/**
 * A data record ("shadow"): its public fields are filled from a data
 * document by neat.core.data.ResourceLoader, and StructureWriter writes them
 * back in the same form. Each record class keeps its own pool: release()
 * gives the record back to it.
 */
public abstract class Shadow implements Poolable, DumpNode {

	/** the name of the record in its document */
	private ByteSource shadowName = null;

	/** Gives the record back to the pool of its class. */
	public abstract void release();

	public void delete() {
		release();
	}

	public ByteSource name() {
		return shadowName;
	}

	public ByteSource getKey() {
		return name();
	}

	public void setName(ByteSource name) {
		if (shadowName != null) {
			shadowName.delete();
		}
		shadowName = name == null ? null : name.copy();
	}

	public void setKey(ByteSource key) {
		setName(key);
	}

	/** Called once the reader has filled the record's fields. */
	public void finish() {
	}

	public void reuse() {
	}

	public void recycle() {
		setName(null);
	}

	public String toString() {
		return shadowName == null ? getClass().getName() : getClass().getName() + ' ' + shadowName;
	}
}
