package neat.geom.transform;

import neat.geom.linear.Orientation;
import neat.geom.linear.Vector3;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * A pooled placement: a transform, whose orientation and position (its
 * translation) Matrix4 builds its matrix from.
 */
public class ShaderState implements Poolable {

	private static ObjectPool pool = new ObjectPool(ShaderState.class);

	public Transform transform = null;

	/** the orientation of transform */
	public Orientation orientation = null;

	/** the translation of transform */
	public Vector3 position = null;

	public static ShaderState obtain() {
		return (ShaderState) pool.obtain();
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		transform = Transform.obtain();
		orientation = transform.orientation;
		position = transform;
	}

	public void recycle() {
		transform.delete();
		transform = null;
		orientation = null;
		position = null;
	}
}
