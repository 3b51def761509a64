package app.scene;

import app.scene.render.Handle;
import app.scene.render.LayerGroup;
import app.scene.shape.Bounds;
import neat.geom.Fixed;
import neat.geom.linear.Placement;
import neat.geom.paint.PaintFilter;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * What a layer keeps for one of its two passes (the plain one, or the
 * independent one of the overlay pass): the area it clips the layers below
 * to (clipping, with its surfaces and dirty regions), the layers it hides
 * (occluding), the layers it depends on (dependent) or is hidden by
 * (occluded), with their masks, and the transforms all these are drawn
 * with. A state owns what it holds and deletes it with itself.
 */
public class LayerState implements Poolable {

	private static ObjectPool pool = new ObjectPool(LayerState.class);

	public boolean independent;

	// area of the state on the layer and on the screen
	public Bounds bounds;
	public Fixed angle;
	public boolean boundsReady;
	public boolean needsTransform;
	public Fixed rotation;
	public Bounds area;
	public Bounds visibleArea;

	// group the state is limited to
	public boolean grouped;
	public LayerGroup group;

	// clipping
	public long clipGroup;
	public boolean clipping;
	public boolean dependenciesCollected;
	public Animation clipSurface;
	public Animation maskSurface;
	public Animation outputSurface;
	public Handle dependents;
	public LayerGroup dirtyRegions;
	public LayerGroup maskRegions;
	public boolean pendingRedraw;
	public Bounds redrawArea;

	// occluding
	public boolean occluding;
	public Handle occluders;
	public boolean occludeByBounds;

	// image of the layer as the others see it
	public Bounds imageBounds;
	public Fixed imageAngle;
	public Fixed offsetX;
	public Fixed offsetY;
	public boolean transformReady;
	public long imageGroup;
	public boolean rotateImage;
	public boolean imageTransform;
	public Placement matrix;
	public Fixed imageRotation;
	public float rotationDegrees;
	public float scaleX;
	public float scaleY;

	// dependent
	public boolean dependent;
	public boolean dependentsReady;
	public Handle dependencyHandle;
	public Animation dependencyMask;
	public boolean dependencyMaskShared;

	// occluded
	public boolean occluded;
	public boolean occlusionReady;
	public boolean skipMasked;
	public boolean ownOcclusion;
	public boolean syncOcclusion;
	public Bounds occlusionSource;
	public Bounds occlusionArea;
	public PaintFilter paintFilter;
	public Handle occlusionHandle;
	public Animation occlusionMask;
	public boolean occlusionMaskShared;

	public static LayerState obtain() {
		return (LayerState) pool.obtain();
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
	}

	public void recycle() {
		if (dependencyMask != null && !dependencyMaskShared) {
			dependencyMask.delete();
		}
		if (occlusionMask != null && !occlusionMaskShared) {
			occlusionMask.delete();
		}
		delete(bounds);
		delete(area);
		delete(visibleArea);
		delete(redrawArea);
		delete(imageBounds);
		delete(occlusionSource);
		delete(occlusionArea);
		delete(angle);
		delete(rotation);
		delete(imageAngle);
		delete(offsetX);
		delete(offsetY);
		delete(imageRotation);
		if (group != null) {
			group.delete();
		}
		if (dirtyRegions != null) {
			dirtyRegions.delete();
		}
		if (maskRegions != null) {
			maskRegions.delete();
		}
		if (clipSurface != null) {
			clipSurface.delete();
		}
		if (maskSurface != null) {
			maskSurface.delete();
		}
		if (outputSurface != null) {
			outputSurface.delete();
		}
		if (dependents != null) {
			dependents.delete();
		}
		if (occluders != null) {
			occluders.delete();
		}
		if (dependencyHandle != null) {
			dependencyHandle.delete();
		}
		if (occlusionHandle != null) {
			occlusionHandle.delete();
		}
		if (matrix != null) {
			matrix.delete();
		}
		if (paintFilter != null) {
			paintFilter.delete();
		}
		clearFields();
	}

	private static void delete(Bounds bounds) {
		if (bounds != null) {
			bounds.delete();
		}
	}

	private static void delete(Fixed value) {
		if (value != null) {
			value.delete();
		}
	}

	private void clearFields() {
		independent = boundsReady = needsTransform = grouped = clipping = dependenciesCollected = false;
		pendingRedraw = occluding = occludeByBounds = transformReady = rotateImage = imageTransform = false;
		dependent = dependentsReady = dependencyMaskShared = occluded = occlusionReady = skipMasked = false;
		ownOcclusion = syncOcclusion = occlusionMaskShared = false;
		bounds = area = visibleArea = redrawArea = imageBounds = occlusionSource = occlusionArea = null;
		angle = rotation = imageAngle = offsetX = offsetY = imageRotation = null;
		group = dirtyRegions = maskRegions = null;
		clipSurface = maskSurface = outputSurface = dependencyMask = occlusionMask = null;
		dependents = occluders = dependencyHandle = occlusionHandle = null;
		matrix = null;
		paintFilter = null;
		clipGroup = imageGroup = 0L;
		rotationDegrees = scaleX = scaleY = 0.0f;
	}
}
