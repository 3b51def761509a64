package app.graphics;

import neat.crypt.ByteSource;
import neat.crypt.dump.DumpList;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * A step of a board slot (app.effect2.Encounter): where it starts on the
 * slot's path, its three layers of effects (app.effect2.data LayerEntry,
 * NodeEntry, FrameEntry) and the sound cue it fires, with the least time
 * between two firings.
 */
public class StepState extends Shadow {

	private static ObjectPool pool = new ObjectPool(StepState.class);

	public int startOffset;
	public DumpList layerEntries = null;
	public DumpList nodeEntries = null;
	public DumpList frameEntries = null;
	public ByteSource handleSource = null;
	public int handleDelay;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		DumpList[] lists = { layerEntries, nodeEntries, frameEntries };
		for (int i = 0; i < lists.length; i++) {
			if (lists[i] != null) {
				lists[i].delete();
			}
		}
		layerEntries = nodeEntries = frameEntries = null;
		if (handleSource != null) {
			handleSource.delete();
			handleSource = null;
		}
		startOffset = handleDelay = 0;
		super.recycle();
	}
}
