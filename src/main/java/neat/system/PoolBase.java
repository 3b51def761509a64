package neat.system;

/**
 * The memory the program's object pools keep: release() lets go of the free
 * instances of every pool, for the garbage collector to take.
 */
public class PoolBase {

	public void release() {
		ObjectPool.releaseFree();
	}
}
