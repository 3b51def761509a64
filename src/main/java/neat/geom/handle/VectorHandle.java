package neat.geom.handle;

import neat.crypt.dump.Shadow;
import neat.geom.linear.Matrix;
import neat.geom.linear.Placement;
import neat.geom.linear.Vector3;
import neat.geom.transform.Transform;
import neat.system.ObjectPool;

/**
 * A point of a data record (a position, an offset): toVector() hands out its
 * coordinates as a new vector. Read as a pose or a transform, the point is
 * the position (x, y) and z the angle or depth of the placement.
 */
public class VectorHandle extends Shadow {

	private static ObjectPool pool = new ObjectPool(VectorHandle.class);

	public float x;
	public float y;
	public float z;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	/** @return a new vector of the point, to be deleted by the caller */
	public Vector3 toVector() {
		return fill(Vector3.create());
	}

	/** @return a new vector of the point: an offset added to a target (app.graphics.State) */
	public Vector3 createFilter() {
		return toVector();
	}

	/** @return a new placement at the point, z its angle */
	public Placement toPose() {
		return (Placement) fill(Placement.create());
	}

	/** @return a new transform moving by the point */
	public Transform createTransform() {
		return (Transform) fill(Transform.create());
	}

	public Transform toTransform() {
		return createTransform();
	}

	/** @return a new transform moving by the point (a Matrix, the effects' name for it) */
	public Matrix copy() {
		return toMatrix();
	}

	public Transform create() {
		return createTransform();
	}

	public Matrix toMatrix() {
		return (Matrix) fill(Matrix.create());
	}

	public Matrix build() {
		return toMatrix();
	}

	/** @return a new 2-D vector of the point's x and y, to be deleted by the caller */
	public neat.geom.vector.Vector2 duplicate() {
		neat.geom.vector.Vector2 vector = neat.geom.vector.Vector2.create();
		vector.x.setFloat(x);
		vector.y.setFloat(y);
		return vector;
	}

	private Vector3 fill(Vector3 vector) {
		vector.x.setFloat(x);
		vector.y.setFloat(y);
		vector.z.setFloat(z);
		return vector;
	}

	public void release() {
		pool.release(this);
	}

	public void reuse() {
		super.reuse();
		x = 0;
		y = 0;
		z = 0;
	}
}
