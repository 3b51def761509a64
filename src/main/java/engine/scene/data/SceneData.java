package engine.scene.data;

import neat.crypt.dump.Shadow;
import neat.dump.core.Command;
import neat.system.ObjectPool;

/**
 * The record of a scene a scene controller runs (a level): how long it runs
 * (milliseconds of unpaused time) and whether it may be paused.
 */
public class SceneData extends Command {

	private static ObjectPool pool = new ObjectPool(SceneData.class);

	public int duration;
	public boolean pausable;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void reuse() {
		duration = 0;
		pausable = true;
	}
}
