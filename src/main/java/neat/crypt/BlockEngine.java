package neat.crypt;

import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * Hashes a block of bytes into a key with the MD5 digest.
 */
public class BlockEngine implements Poolable {

	private static ObjectPool pool = new ObjectPool(BlockEngine.class);

	private final Md5Digest digest = new Md5Digest();

	public static BlockEngine create() {
		return (BlockEngine) pool.obtain();
	}

	/** @return the 16-byte digest of the first length bytes of data */
	public byte[] process(byte[] data, int length) {
		byte[] result = new byte[16];
		digest.reset();
		digest.update(data, length);
		digest.finish(result);
		return result;
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
	}

	public void recycle() {
	}
}
