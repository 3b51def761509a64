package app.editor;

import neat.system.ObjectPool;

/**
 * The screen a PooledMask record makes in the UI scene (Scene2): a slot item that
 * shows and fades in and out as the scene starts and closes it.
 */
public class MaskActor extends Screen {

	private static ObjectPool pool = new ObjectPool(MaskActor.class);

	public static MaskActor create(Scene2 scene) {
		MaskActor screen = (MaskActor) pool.obtain();
		screen.attach(scene);
		return screen;
	}

	public void delete() {
		pool.release(this);
	}
}
