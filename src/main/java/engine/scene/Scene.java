package engine.scene;

import engine.scene.data.SceneData;
import neat.crypt.ByteSource;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * A scene a scene controller runs (its level): once started it runs, while
 * not paused, for the time its record gives, then it stops.
 */
public class Scene implements Poolable {

	private static ObjectPool pool = new ObjectPool(Scene.class);

	private ByteSource name = null;
	private int remaining;
	private boolean pausable;
	private boolean running;
	private boolean paused;

	/** @return a new scene made from its record */
	public static Scene obtain(SceneData data) {
		Scene scene = (Scene) pool.obtain();
		scene.name = data.name().copy();
		scene.remaining = data.duration;
		scene.pausable = data.pausable;
		return scene;
	}

	public ByteSource getName() {
		return name;
	}

	public void start() {
		running = true;
	}

	public void stop() {
		running = false;
	}

	public boolean isRunning() {
		return running;
	}

	public boolean isPausable() {
		return pausable;
	}

	public void setPaused(boolean paused) {
		this.paused = paused && pausable;
	}

	/** Moves the scene on by delta milliseconds. */
	public void update(int delta) {
		if (running && !paused) {
			remaining -= delta;
			if (remaining <= 0) {
				stop();
			}
		}
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		running = paused = false;
	}

	public void recycle() {
		name.delete();
		name = null;
	}
}
