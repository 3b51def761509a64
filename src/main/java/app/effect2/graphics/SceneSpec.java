package app.effect2.graphics;

import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * A scene style's scene: the layer record it is drawn on.
 */
public class SceneSpec extends Shadow {

	private static ObjectPool pool = new ObjectPool(SceneSpec.class);

	public Handle layerRef = null;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		if (layerRef != null) {
			layerRef.delete();
			layerRef = null;
		}
		super.recycle();
	}
}
