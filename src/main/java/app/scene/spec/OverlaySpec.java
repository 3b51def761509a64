package app.scene.spec;

import neat.crypt.dump.Shadow;
import neat.geom.Fixed;
import neat.geom.handle.GeomHandle;
import neat.system.ObjectPool;

/**
 * The overlay plane of a scene: a point is moved onto it by (scaleX, scaleY)
 * times its depth beyond the plane's; firstDepth and secondDepth are the
 * depths the overlay's items take (1 and 0 when left out).
 */
public class OverlaySpec extends Shadow {

	private static ObjectPool pool = new ObjectPool(OverlaySpec.class);

	public Fixed scaleX = null;
	public Fixed scaleY = null;
	public GeomHandle firstDepth = null;
	public GeomHandle secondDepth = null;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		if (scaleX != null) {
			scaleX.delete();
		}
		if (scaleY != null) {
			scaleY.delete();
		}
		if (firstDepth != null) {
			firstDepth.delete();
		}
		if (secondDepth != null) {
			secondDepth.delete();
		}
		scaleX = null;
		scaleY = null;
		firstDepth = null;
		secondDepth = null;
		super.recycle();
	}
}
