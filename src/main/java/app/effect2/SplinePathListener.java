package app.effect2;

import neat.geom.Fixed;
import neat.geom.linear.Vector3;

/**
 * The owner of a SplinePath: it tells which steps of the path lie inside its
 * area, and learns when the path goes back to its pool.
 */
public interface SplinePathListener {
	/** @return whether the step of the path lies inside the owner's area */
	boolean accepts(SplinePath path, Vector3 step);

	/** @return whether the step, seen from origin, lies inside the owner's area by its filter */
	boolean acceptsFiltered(SplinePath path, Vector3 step, Fixed origin);

	/** @return whether the step, seen from origin, lies inside the owner's area */
	boolean acceptsRelative(SplinePath path, Vector3 step, Fixed origin);

	void onRecycle(SplinePath path);
}
