package neat.crypt.dump;

import neat.core.data.ResourceLoader;
import neat.crypt.ByteSource;
import neat.dump.DumpNode;
import neat.dump.core.Command;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * A reference to a record by name: resolve() reads a new record of that name
 * from the data document named by group (or, without a group, from the
 * document the reference itself was read from). The caller deletes the
 * record when done, and release()s the reference.
 */
public class Handle implements Poolable, DumpNode {

	private static ObjectPool pool = new ObjectPool(Handle.class);

	/** the document that holds the record, or null for the reference's own document */
	public ByteSource group = null;
	/** the name of the record */
	public ByteSource name = null;

	private ByteSource document = null;
	/** the document entry found by resolve(), kept until release() */
	private ResourceLoader.Entry entry = null;

	public static Handle obtain() {
		return (Handle) pool.obtain();
	}

	/** Sets the document the reference was read from. */
	public void setDocument(ByteSource document) {
		if (this.document != null) {
			this.document.delete();
		}
		this.document = document == null ? null : document.copy();
	}

	/** @return a new record filled from the data it names, or null if there is none */
	public Shadow resolve() {
		if (name == null) {
			return null;
		}
		if (entry == null) {
			entry = ResourceLoader.getInstance().find(group != null ? group : document, name);
			if (entry == null) {
				return null;
			}
		}
		return entry.create();
	}

	public Shadow load() {
		return resolve();
	}

	public Shadow get() {
		return resolve();
	}

	public Shadow getData() {
		return resolve();
	}

	public Shadow getPayload() {
		return resolve();
	}

	public Command getSource() {
		return (Command) resolve();
	}

	/** Forgets the entry found by resolve(); the next resolve() looks it up again. */
	public void release() {
		entry = null;
	}

	public Handle copy() {
		Handle copy = obtain();
		copy.group = group == null ? null : group.copy();
		copy.name = name == null ? null : name.copy();
		copy.setDocument(document);
		copy.entry = entry;
		return copy;
	}

	/** @return a copy of the reference (a widget's record, app.graphics.State.pathData) */
	public Handle createPath() {
		return copy();
	}

	/** @return a new settings record of the name (app.graphics.ControlAction.settings) */
	public Shadow toConfig() {
		return resolve();
	}

	public ByteSource name() {
		return name;
	}

	/**
	 * Called once the reader has filled the reference: a reference without a
	 * group finds its record in its own document now, while it is kept.
	 */
	public void finish() {
		if (group == null && name != null && document != null) {
			entry = ResourceLoader.getInstance().find(document, name);
		}
	}

	public String toString() {
		return group == null ? String.valueOf(name) : group + ":" + name;
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
	}

	public void recycle() {
		if (group != null) {
			group.delete();
			group = null;
		}
		if (name != null) {
			name.delete();
			name = null;
		}
		setDocument(null);
		entry = null;
	}
}
