package neat.system.graphics.renderer;

import java.util.Arrays;

import neat.crypt.IntList;

/**
 * The particles of the back end: one block of floats cut into slots of
 * SLOT_SIZE, which the particle effects write their particles into. The
 * block grows when all its slots are taken; a slot given back is reused.
 */
public class ParticleBlock {

	public static final int SLOT_SIZE = 11;

	private float[] data = new float[SLOT_SIZE * 16];
	private int used = 0;
	private final IntList freed = IntList.obtain();

	public float[] getData() {
		return data;
	}

	/** @return the offset of a free slot, cleared */
	public int allocate() {
		int offset;
		if (freed.size() > 0) {
			offset = freed.pop();
		} else {
			if (used + SLOT_SIZE > data.length) {
				data = Arrays.copyOf(data, data.length * 2);
			}
			offset = used;
			used += SLOT_SIZE;
		}
		Arrays.fill(data, offset, offset + SLOT_SIZE, 0.0f);
		return offset;
	}

	public void free(int offset) {
		freed.add(offset);
	}
}
