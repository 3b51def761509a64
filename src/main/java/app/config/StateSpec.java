package app.config;

import app.scene.shape.Bounds;
import neat.crypt.ByteSource;
import neat.crypt.dump.Shadow;
import neat.geom.Fixed;
import neat.system.ObjectPool;

/**
 * A draw state of an item's layer (see Config): its bounds and angle, its
 * clip (group, mask image), occlusion (as occluder: occluding, by bounds; as
 * occluded: which others and with which mask image), its image (bounds,
 * angle, offset, group, turned with the item) and the image it depends on.
 * Groups and masks are names: groups are the scene's layer masks, masks name
 * images of the layer's Config resources.
 */
public class StateSpec extends Shadow {

	private static ObjectPool pool = new ObjectPool(StateSpec.class);

	public Bounds bounds = null;
	public Fixed angle = null;
	public boolean grouped = false;
	public ByteSource clipGroup = null;
	public boolean clipping = false;
	public ByteSource clipMask = null;
	public boolean occluding = false;
	public boolean occludeByBounds = false;
	public Bounds imageBounds = null;
	public Fixed imageAngle = null;
	public Fixed offsetX = null;
	public Fixed offsetY = null;
	public ByteSource imageGroup = null;
	public boolean rotateImage = false;
	public boolean dependent = false;
	public ByteSource dependencyMask = null;
	public boolean occluded = false;
	public boolean skipMasked = false;
	public boolean ownOcclusion = false;
	public boolean syncOcclusion = false;
	public ByteSource occlusionMask = null;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		Object[] owned = { bounds, angle, clipGroup, clipMask, imageBounds, imageAngle, offsetX, offsetY, imageGroup, dependencyMask, occlusionMask };
		for (int i = 0; i < owned.length; i++) {
			if (owned[i] instanceof neat.system.Deletable) {
				((neat.system.Deletable) owned[i]).delete();
			}
		}
		bounds = null;
		angle = null;
		grouped = false;
		clipGroup = null;
		clipping = false;
		clipMask = null;
		occluding = false;
		occludeByBounds = false;
		imageBounds = null;
		imageAngle = null;
		offsetX = null;
		offsetY = null;
		imageGroup = null;
		rotateImage = false;
		dependent = false;
		dependencyMask = null;
		occluded = false;
		skipMasked = false;
		ownOcclusion = false;
		syncOcclusion = false;
		occlusionMask = null;
		super.recycle();
	}
}
