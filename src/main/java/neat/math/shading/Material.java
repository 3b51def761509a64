package neat.math.shading;

import neat.geom.linear.Vector3;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * How a node is drawn: the colour its image is tinted with, red, green and
 * blue in x, y and z (0 to 255).
 */
public class Material implements Poolable {

	private static ObjectPool pool = new ObjectPool(Material.class);

	public Vector3 color = null;

	public static Material obtain() {
		return (Material) pool.obtain();
	}

	/** Takes the values of other. */
	public Material set(Material other) {
		color.set(other.color);
		return this;
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		color = Vector3.obtain();
		color.set(255, 255, 255);
	}

	public void recycle() {
		color.delete();
		color = null;
	}
}
