package app.scene.defs;

import app.scene.AnimatedSprite;
import app.scene.LayerBase;
import app.scene.SceneView;
import neat.crypt.ByteSource;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * The record of an animated sprite: the key of its model (modelKey, to
 * which the overlay key and the heading are added when useKey), whether it
 * takes the model's size and runs its frames (animated).
 */
public class AnimatedSpriteDef extends SpriteDef {

	private static ObjectPool pool = new ObjectPool(AnimatedSpriteDef.class);

	public boolean useModelSize = false;
	public ByteSource modelKey = null;
	public boolean useKey = false;
	public ByteSource overlayKey = null;
	public boolean animated = false;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public LayerBase createItem(SceneView scene) {
		return AnimatedSprite.obtain(scene);
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		if (modelKey != null) {
			modelKey.delete();
		}
		if (overlayKey != null) {
			overlayKey.delete();
		}
		useModelSize = false;
		modelKey = null;
		useKey = false;
		overlayKey = null;
		animated = false;
		super.recycle();
	}
}
