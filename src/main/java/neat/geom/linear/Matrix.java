package neat.geom.linear;

import neat.geom.transform.Transform;
import neat.system.ObjectPool;

/**
 * The name the effect and panel code gives the pooled transform: a
 * {@link Transform} of its own pool, so that it can be passed and cast
 * wherever a Transform or a Vector3 is taken.
 */
public class Matrix extends Transform {

	private static ObjectPool pool = new ObjectPool(Matrix.class);

	public static Matrix obtain() {
		return (Matrix) pool.obtain();
	}

	public static Matrix create() {
		return obtain();
	}

	protected Vector3 newInstance() {
		return obtain();
	}

	public void delete() {
		pool.release(this);
	}
}
