package neat.system.graphics.renderer;

import neat.crypt.dump.Shadow;
import neat.geom.Fixed;
import neat.system.ObjectPool;

/**
 * The parts of a colour filter, each left null when not used: see
 * SceneRenderer.buildFilter. A data record: a named filter of a scene's
 * images (app.scene.SceneRenderer.bindContent) or a node's effect.
 */
public class CompositeSpec extends Shadow {

	private static ObjectPool pool = new ObjectPool(CompositeSpec.class);

	public boolean mirror = false;
	public Fixed offset = null;
	public Fixed luma = null;
	public Fixed blur = null;
	public Fixed scale = null;
	public Fixed red = null;
	public Fixed green = null;
	public Fixed blue = null;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		Fixed[] owned = { offset, luma, blur, scale, red, green, blue };
		for (int i = 0; i < owned.length; i++) {
			if (owned[i] != null) {
				owned[i].delete();
			}
		}
		mirror = false;
		offset = luma = blur = scale = red = green = blue = null;
		super.recycle();
	}
}
