package app.editor;

import neat.system.ObjectPool;

/**
 * The screen a PooledEffect record makes in the UI scene (Scene2): a slot item that
 * shows and fades in and out as the scene starts and closes it.
 */
public class EffectActor extends Screen {

	private static ObjectPool pool = new ObjectPool(EffectActor.class);

	public static EffectActor create(Scene2 scene) {
		EffectActor screen = (EffectActor) pool.obtain();
		screen.attach(scene);
		return screen;
	}

	public void delete() {
		pool.release(this);
	}
}
