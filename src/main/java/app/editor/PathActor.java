package app.editor;

import neat.system.ObjectPool;

/**
 * The screen a PooledPath record makes in the UI scene (Scene2): a slot item that
 * shows and fades in and out as the scene starts and closes it.
 */
public class PathActor extends Screen {

	private static ObjectPool pool = new ObjectPool(PathActor.class);

	public static PathActor create(Scene2 scene) {
		PathActor screen = (PathActor) pool.obtain();
		screen.attach(scene);
		return screen;
	}

	public void delete() {
		pool.release(this);
	}
}
