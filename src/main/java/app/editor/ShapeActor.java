package app.editor;

import neat.system.ObjectPool;

/**
 * The screen a PooledShape record makes in the UI scene (Scene2): a slot item that
 * shows and fades in and out as the scene starts and closes it.
 */
public class ShapeActor extends Screen {

	private static ObjectPool pool = new ObjectPool(ShapeActor.class);

	public static ShapeActor create(Scene2 scene) {
		ShapeActor screen = (ShapeActor) pool.obtain();
		screen.attach(scene);
		return screen;
	}

	public void delete() {
		pool.release(this);
	}
}
