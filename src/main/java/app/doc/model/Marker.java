package app.doc.model;

import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.geom.handle.VectorHandle;
import neat.system.ObjectPool;

/**
 * An entry of a layout's marker list: a shape (ref, a Shape record) put at
 * a position.
 */
public class Marker extends Shadow {

	private static ObjectPool pool = new ObjectPool(Marker.class);

	public Handle ref = null;
	public VectorHandle position = null;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		if (ref != null) {
			ref.delete();
			ref = null;
		}
		if (position != null) {
			position.delete();
			position = null;
		}
		super.recycle();
	}
}
