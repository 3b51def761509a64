package neat.store.loader;

import neat.crypt.ByteSource;
import neat.crypt.ObjectList;
import neat.crypt.ObjectMap;
import neat.crypt.ReportBuilder;
import neat.store.DataBlock;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * The local score tables, kept in the saved game state as a snapshot text
 * (DataBlock's lines). start() reads the snapshot; request() enters a score
 * in a table, and takeResult() gives the snapshot of the tables since then.
 */
public class SnapshotLoader implements Poolable {

	private static ObjectPool pool = new ObjectPool(SnapshotLoader.class);

	private ByteSource snapshot = null;
	private ObjectMap tables = null;
	private boolean done;
	private boolean changed;

	/** @return a loader of the tables in snapshot (a copy is kept) */
	public static SnapshotLoader open(ByteSource snapshot) {
		SnapshotLoader loader = (SnapshotLoader) pool.obtain();
		loader.snapshot = snapshot.copy();
		return loader;
	}

	/** Reads the tables of the snapshot. */
	public void start() {
		DataBlock.readTables(snapshot, tables);
		done = true;
	}

	public boolean isDone() {
		return done;
	}

	/** @return the names of the tables (the loader's own: the caller deletes only the list) */
	public ObjectList getKeys() {
		ObjectList keys = ObjectList.obtain();
		for (int i = 0; i < tables.size(); i++) {
			keys.add(tables.keyAt(i));
		}
		return keys;
	}

	/** @return a copy of the table of that name, or null if there is none */
	public DataBlock getBlock(ByteSource key) {
		DataBlock table = (DataBlock) tables.get(key);
		return table == null ? null : table.copy();
	}

	/**
	 * Enters score time, sent with value by the player named key, in the
	 * table named owner. @return false if the score does not make the table
	 */
	public boolean request(ByteSource owner, ByteSource value, long time, ByteSource key) {
		DataBlock table = (DataBlock) tables.get(owner);
		if (table == null) {
			table = DataBlock.obtain();
			tables.put(owner.copy(), table);
		}
		if (!table.add(key, value, time)) {
			return false;
		}
		changed = true;
		return true;
	}

	public boolean isRunning() {
		return false;
	}

	/** @return true if a score was entered since the last takeResult() */
	public boolean hasResult() {
		return changed;
	}

	public boolean isComplete() {
		return true;
	}

	public boolean isSuccess() {
		return changed;
	}

	/** @return the snapshot of the tables as they are now (the caller's) */
	public ByteSource takeResult() {
		changed = false;
		ReportBuilder text = ReportBuilder.create();
		for (int i = 0; i < tables.size(); i++) {
			((DataBlock) tables.valueAt(i)).write((ByteSource) tables.keyAt(i), text);
		}
		return text.build();
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		tables = ObjectMap.obtain();
		done = false;
		changed = false;
	}

	public void recycle() {
		tables.clearAll();
		tables.delete();
		tables = null;
		snapshot.delete();
		snapshot = null;
	}
}
