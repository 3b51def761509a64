package neat.store;

import neat.crypt.ByteSource;
import neat.crypt.ObjectList;
import neat.crypt.ObjectMap;
import neat.crypt.PacketCodec;
import neat.crypt.ReportBuilder;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * A score table: at most SIZE entries, the highest score first. In text a
 * table is one line per entry, "table,value,score,name"; a table without
 * entries is the line "table".
 */
public class DataBlock implements Poolable {

	/** the most entries a table keeps */
	public static final int SIZE = 10;

	private static ObjectPool pool = new ObjectPool(DataBlock.class);

	/** the name of an entry sent without one */
	private static final ByteSource NO_NAME = ByteSource.empty();

	private ObjectList list = null;

	public static DataBlock obtain() {
		return (DataBlock) pool.obtain();
	}

	/** @return the entries, the highest score first */
	public ObjectList getList() {
		return list;
	}

	/**
	 * Puts an entry in its place: before those of a lower or the same score.
	 *
	 * @return false if the table is full of higher scores
	 */
	public boolean add(ByteSource key, ByteSource value, long time) {
		int i = 0;
		while (i < list.size() && time < ((DataItem) list.get(i)).getTime()) {
			i++;
		}
		if (i >= SIZE) {
			return false;
		}
		list.insert(i, DataItem.obtain(key, value, time));
		while (list.size() > SIZE) {
			((DataItem) list.removeLast()).delete();
		}
		return true;
	}

	public DataBlock copy() {
		DataBlock copy = obtain();
		for (int i = 0; i < list.size(); i++) {
			DataItem item = (DataItem) list.get(i);
			copy.list.add(DataItem.obtain(item.getKey(), item.getValue(), item.getTime()));
		}
		return copy;
	}

	/** Appends the table's lines, as table name, to text. */
	public void write(ByteSource name, ReportBuilder text) {
		if (list.isEmpty()) {
			text.append(name).appendChar('\n');
		}
		for (int i = 0; i < list.size(); i++) {
			DataItem item = (DataItem) list.get(i);
			text.append(name).appendChar(',').append(item.getValue()).appendChar(',').append(item.getTime());
			text.appendChar(',').append(item.getKey()).appendChar('\n');
		}
	}

	/** Reads the tables in text (their lines) into tables: name -> DataBlock. */
	public static void readTables(ByteSource text, ObjectMap tables) {
		ObjectList lines = PacketCodec.split(text, '\n');
		for (int i = 0; i < lines.size(); i++) {
			ObjectList parts = PacketCodec.split((ByteSource) lines.get(i), ',');
			ByteSource name = (ByteSource) parts.get(0);
			long time = parts.size() < 3 ? -1 : PacketCodec.parseLong((ByteSource) parts.get(2), -1L);
			if (name.length() > 0 && (parts.size() == 1 || time >= 0)) {
				DataBlock table = (DataBlock) tables.get(name);
				if (table == null) {
					table = obtain();
					tables.put(name.copy(), table);
				}
				if (time >= 0) {
					table.add(parts.size() > 3 ? (ByteSource) parts.get(3) : NO_NAME, (ByteSource) parts.get(1), time);
				}
			}
			parts.destroyAll();
			parts.delete();
		}
		lines.destroyAll();
		lines.delete();
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		list = ObjectList.obtain();
	}

	public void recycle() {
		while (!list.isEmpty()) {
			((DataItem) list.removeLast()).delete();
		}
		list.delete();
		list = null;
	}
}
