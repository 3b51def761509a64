package app.page.element;

import neat.crypt.ByteSource;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;
import neat.util.data.ValueMap;

/**
 * The saved state of the game: the registration (name and code), the
 * current and default keys, the slots of kept values, the local score
 * tables and the score entries still to be sent.
 */
public class GameState extends Shadow {

	private static ObjectPool pool = new ObjectPool(GameState.class);

	public ByteSource valueNode = null;
	public ByteSource fallbackA = null;
	public ByteSource fallbackB = null;
	/** the registered name */
	public ByteSource startKey = null;
	/** the registration code */
	public ByteSource endKey = null;
	public EntryMapElement entryMap = null;
	/** the local score tables, as the SnapshotLoader reads and writes them */
	public ByteSource snapshot = null;
	/** score entries still to be sent, one "table,value,score[,name]" each */
	public ValueMap keys = null;
	public boolean complete;
	public boolean paranoid;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public static GameState obtain() {
		return (GameState) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void reuse() {
		super.reuse();
		complete = false;
		paranoid = false;
	}

	public void recycle() {
		ByteSource[] texts = { valueNode, fallbackA, fallbackB, startKey, endKey, snapshot };
		for (int i = 0; i < texts.length; i++) {
			if (texts[i] != null) {
				texts[i].delete();
			}
		}
		valueNode = fallbackA = fallbackB = startKey = endKey = snapshot = null;
		if (entryMap != null) {
			entryMap.delete();
			entryMap = null;
		}
		if (keys != null) {
			keys.delete();
			keys = null;
		}
		super.recycle();
	}
}
