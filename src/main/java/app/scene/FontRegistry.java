package app.scene;

import neat.crypt.ByteSource;
import neat.crypt.ObjectMap;

/**
 * The bitmap fonts of the running scenes by key: a text block finds the font
 * it names here.
 */
public final class FontRegistry {

	private static final ObjectMap blocks = ObjectMap.obtain();

	private FontRegistry() {
	}

	/** @return the font of the key, or null */
	public static BlockNode lookup(ByteSource key) {
		return (BlockNode) blocks.get(key);
	}

	static void register(BlockNode block) {
		blocks.put(block.getKey(), block);
	}

	static void unregister(BlockNode block) {
		if (block.getKey() != null && blocks.get(block.getKey()) == block) {
			blocks.remove(block.getKey());
		}
	}
}
