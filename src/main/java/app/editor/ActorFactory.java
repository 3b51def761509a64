package app.editor;

import neat.system.ObjectPool;

/**
 * The screen a FrameCell or PooledLayer2 record makes in the UI scene (Scene2): a slot item that
 * shows and fades in and out as the scene starts and closes it.
 */
public class ActorFactory extends Screen {

	private static ObjectPool pool = new ObjectPool(ActorFactory.class);

	public static ActorFactory create(Scene2 scene) {
		ActorFactory screen = (ActorFactory) pool.obtain();
		screen.attach(scene);
		return screen;
	}

	public void delete() {
		pool.release(this);
	}
}
