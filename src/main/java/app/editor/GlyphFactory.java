package app.editor;

import neat.system.ObjectPool;

/**
 * The screen a PooledGlyph record makes in the UI scene (Scene2): a slot item that
 * shows and fades in and out as the scene starts and closes it.
 */
public class GlyphFactory extends Screen {

	private static ObjectPool pool = new ObjectPool(GlyphFactory.class);

	public static GlyphFactory create(Scene2 scene) {
		GlyphFactory screen = (GlyphFactory) pool.obtain();
		screen.attach(scene);
		return screen;
	}

	public void delete() {
		pool.release(this);
	}
}
