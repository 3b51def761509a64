package app.config;

import app.scene.shape.Bounds;
import neat.crypt.dump.DumpList;
import neat.crypt.dump.Shadow;
import neat.geom.Fixed;
import neat.system.ObjectPool;

/**
 * How an item's layer is drawn in a pass: its bounds (else the item's
 * prism), angle, whether it is masked (drawn in the overlay pass) or takes
 * the scene's default (inheritMask), blended, its clip shapes (BoundsShape
 * records), its images by name (resources: references to sprite records)
 * and its draw states (StateSpec: ownState for an unmasked item, sharedState
 * for the shared pass, commonState for both).
 */
public class Config extends Shadow {

	private static ObjectPool pool = new ObjectPool(Config.class);

	public Bounds bounds = null;
	public Fixed angle = null;
	public boolean masked = false;
	public boolean inheritMask = false;
	public boolean blended = false;
	public DumpList clipShapes = null;
	public DumpList resources = null;
	public StateSpec ownState = null;
	public StateSpec sharedState = null;
	public StateSpec commonState = null;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		if (bounds != null) {
			bounds.delete();
		}
		if (angle != null) {
			angle.delete();
		}
		if (clipShapes != null) {
			clipShapes.delete();
		}
		if (resources != null) {
			resources.delete();
		}
		if (ownState != null) {
			ownState.delete();
		}
		if (sharedState != null) {
			sharedState.delete();
		}
		if (commonState != null) {
			commonState.delete();
		}
		bounds = null;
		angle = null;
		masked = false;
		inheritMask = false;
		blended = false;
		clipShapes = null;
		resources = null;
		ownState = null;
		sharedState = null;
		commonState = null;
		super.recycle();
	}
}
