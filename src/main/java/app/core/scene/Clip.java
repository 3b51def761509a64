package app.core.scene;

import app.scene.shape.Bounds;

/**
 * A region of the scene, as a clip shape builds it: a rectangle
 * ({@link Bounds}, {@link app.scene.shape.Canvas}) or a box ({@link Prism}).
 * Dirty and mask region sets take any of them.
 */
public interface Clip {

	/** @return true if the region is well formed and not empty */
	public boolean isValid();

	/** @return true if the region covers some of the plane */
	public boolean hasArea();

	/** Makes the region cover the rectangle. */
	public void set(Bounds bounds);

	/** Grows the region to cover the rectangle too. */
	public void union(Bounds bounds);
}
