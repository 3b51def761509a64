package app.scene.spec;

import neat.crypt.dump.Shadow;
import neat.geom.Fixed;
import neat.system.ObjectPool;

/**
 * The depth projection of a scene, a kind of layer record: a point at depth
 * z is drawn moved by (scaleX, scaleY) times its depth beyond baseDepth, then
 * by (offsetX, offsetY). Its scale fields stand in for the float ones of
 * LayerSpec.
 */
public class RenderSpec extends LayerSpec {

	private static ObjectPool pool = new ObjectPool(RenderSpec.class);

	public Fixed scaleX = null;
	public Fixed scaleY = null;
	public Fixed baseDepth = null;
	public Fixed offsetX = null;
	public Fixed offsetY = null;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		Fixed[] owned = { scaleX, scaleY, baseDepth, offsetX, offsetY };
		for (int i = 0; i < owned.length; i++) {
			if (owned[i] != null) {
				owned[i].delete();
			}
		}
		scaleX = null;
		scaleY = null;
		baseDepth = null;
		offsetX = null;
		offsetY = null;
		super.recycle();
	}
}
