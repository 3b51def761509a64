package app.editor;

import neat.system.ObjectPool;

/**
 * The screen a PooledMask2 record makes in the UI scene (Scene2): a slot item that
 * shows and fades in and out as the scene starts and closes it.
 */
public class TextFactory extends Screen {

	private static ObjectPool pool = new ObjectPool(TextFactory.class);

	public static TextFactory create(Scene2 scene) {
		TextFactory screen = (TextFactory) pool.obtain();
		screen.attach(scene);
		return screen;
	}

	public void delete() {
		pool.release(this);
	}
}
