/*
 * Holds a pooled record whose list, maps and key strings it owns. newShadow hands out an instance
 * from the class's one pool, callers fill its public fields, and release gives it back. Recycling
 * deletes each held object that is set, nulls its field and zeroes the three counts before the
 * base class resets, so a reused instance starts empty.
 */
package app.graphics;

import neat.crypt.ByteSource;
import neat.crypt.dump.DumpList;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;
import neat.util.data.ValueMap;

/**
 * The settings of the board's hint director (app.effect2.AutoPlayController):
 * its hint slots (references to SlotSpec records, by key), its key map and
 * idle map, the keys of its events and hints, and its step count, fallback
 * limit and time-out limit.
 */
public class PanelState extends Shadow {

	/**
	 * newShadow takes from this pool and release returns to it; a record never released is not
	 * reused.
	 */
	private static ObjectPool pool = new ObjectPool(PanelState.class);

	public DumpList slotSettings = null;
	public ValueMap keyMap = null;
	public ValueMap idleMap = null;
	public ByteSource debugKey = null;
	public ByteSource fallbackKey = null;
	public ByteSource keyB = null;
	public ByteSource keyD = null;
	public ByteSource keyE = null;
	public ByteSource keyH = null;
	public ByteSource keyJ = null;
	public ByteSource keyL = null;
	public ByteSource keyM = null;
	public ByteSource keyN = null;
	public ByteSource keyOne = null;
	public ByteSource keyP = null;
	public ByteSource keyR = null;
	public ByteSource keyTwo = null;
	public ByteSource keyV = null;
	public ByteSource keyZ = null;
	public ByteSource messageKey = null;
	public ByteSource primaryKey = null;
	public ByteSource quickKey = null;
	public ByteSource secondaryKey = null;
	public ByteSource specialKey = null;
	public ByteSource stepKey = null;
	public ByteSource timeoutKey = null;
	/**
	 * Plain counts that own nothing; recycle sets all three back to 0.
	 */
	public int stepCount;
	public int fallbackLimit;
	public int timeoutLimit;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	/**
	 * Each object is deleted before its field is nulled, since once null it can't be reached from
	 * here; null fields are skipped, so a partly filled record recycles without error.
	 */
	public void recycle() {
		Shadow[] maps = { slotSettings, keyMap, idleMap };
		for (int i = 0; i < maps.length; i++) {
			if (maps[i] != null) {
				maps[i].delete();
			}
		}
		// Clearing the array slots would not touch the fields, so each is nulled by name.
		slotSettings = null;
		keyMap = idleMap = null;
		if (debugKey != null) {
			debugKey.delete();
			debugKey = null;
		}
		if (fallbackKey != null) {
			fallbackKey.delete();
			fallbackKey = null;
		}
		if (keyB != null) {
			keyB.delete();
			keyB = null;
		}
		if (keyD != null) {
			keyD.delete();
			keyD = null;
		}
		if (keyE != null) {
			keyE.delete();
			keyE = null;
		}
		if (keyH != null) {
			keyH.delete();
			keyH = null;
		}
		if (keyJ != null) {
			keyJ.delete();
			keyJ = null;
		}
		if (keyL != null) {
			keyL.delete();
			keyL = null;
		}
		if (keyM != null) {
			keyM.delete();
			keyM = null;
		}
		if (keyN != null) {
			keyN.delete();
			keyN = null;
		}
		if (keyOne != null) {
			keyOne.delete();
			keyOne = null;
		}
		if (keyP != null) {
			keyP.delete();
			keyP = null;
		}
		if (keyR != null) {
			keyR.delete();
			keyR = null;
		}
		if (keyTwo != null) {
			keyTwo.delete();
			keyTwo = null;
		}
		if (keyV != null) {
			keyV.delete();
			keyV = null;
		}
		if (keyZ != null) {
			keyZ.delete();
			keyZ = null;
		}
		if (messageKey != null) {
			messageKey.delete();
			messageKey = null;
		}
		if (primaryKey != null) {
			primaryKey.delete();
			primaryKey = null;
		}
		if (quickKey != null) {
			quickKey.delete();
			quickKey = null;
		}
		if (secondaryKey != null) {
			secondaryKey.delete();
			secondaryKey = null;
		}
		if (specialKey != null) {
			specialKey.delete();
			specialKey = null;
		}
		if (stepKey != null) {
			stepKey.delete();
			stepKey = null;
		}
		if (timeoutKey != null) {
			timeoutKey.delete();
			timeoutKey = null;
		}
		stepCount = fallbackLimit = timeoutLimit = 0;
		// Runs last, after this class has released all it holds.
		super.recycle();
	}
}
