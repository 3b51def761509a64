package neat.geom.transform;

import neat.geom.linear.Orientation;
import neat.geom.linear.Vector3;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * A pooled placement: orientation and position, from which Matrix4 builds
 * its matrix.
 */
public class ShaderState implements Poolable {

	private static ObjectPool pool = new ObjectPool(ShaderState.class);

	public Orientation orientation = null;
	public Vector3 position = null;

	public static ShaderState obtain() {
		return (ShaderState) pool.obtain();
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		orientation = Orientation.obtain();
		position = Vector3.obtain();
	}

	public void recycle() {
		orientation.delete();
		position.delete();
		orientation = null;
		position = null;
	}
}
