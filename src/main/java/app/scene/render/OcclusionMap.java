package app.scene.render;

import neat.crypt.ByteSource;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * The layer groups of a scene by name, each one bit of a mask (at most 64):
 * register() gives the bit of a name (taking a new one for a new name) and
 * counts the use, release() gives up one use of each bit of a mask; a bit no
 * longer used is free again.
 */
public class OcclusionMap implements Poolable {

	private static ObjectPool pool = new ObjectPool(OcclusionMap.class);

	private final ByteSource[] names = new ByteSource[64];
	private final int[] uses = new int[64];

	public static OcclusionMap create() {
		return (OcclusionMap) pool.obtain();
	}

	/** @return the bit of the group name, or 0 when all bits are taken */
	public long register(ByteSource name) {
		int free = -1;
		for (int i = 0; i < names.length; i++) {
			if (names[i] == null) {
				if (free < 0) {
					free = i;
				}
			} else if (names[i].equals(name)) {
				uses[i]++;
				return 1L << i;
			}
		}
		if (free < 0) {
			return 0L;
		}
		names[free] = name.copy();
		uses[free] = 1;
		return 1L << free;
	}

	public void release(long mask) {
		for (int i = 0; i < names.length; i++) {
			if ((mask & (1L << i)) != 0 && names[i] != null && --uses[i] <= 0) {
				names[i].delete();
				names[i] = null;
			}
		}
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
	}

	public void recycle() {
		for (int i = 0; i < names.length; i++) {
			if (names[i] != null) {
				names[i].delete();
				names[i] = null;
			}
		}
	}
}
