package app.doc.model;

import neat.crypt.ByteSource;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.geom.handle.GeomHandle;
import neat.geom.handle.VectorHandle;
import neat.system.ObjectPool;

/**
 * A palette entry of the layout editor that places an item (target) with a
 * turn and scale of its own (angle, scaleX, scaleY), at an offset from the
 * point it is put at, showing one frame of it.
 */
public class Shape extends Shadow {

	private static ObjectPool pool = new ObjectPool(Shape.class);

	public Handle target = null;
	public GeomHandle angle = null;
	public GeomHandle scaleX = null;
	public GeomHandle scaleY = null;
	public ByteSource frame = null;
	public VectorHandle offset = null;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	/** Leaves the target reference to its reader: the editor keeps it after the shape is deleted. */
	public void recycle() {
		target = null;
		if (angle != null) {
			angle.delete();
			angle = null;
		}
		if (scaleX != null) {
			scaleX.delete();
			scaleX = null;
		}
		if (scaleY != null) {
			scaleY.delete();
			scaleY = null;
		}
		if (frame != null) {
			frame.delete();
			frame = null;
		}
		if (offset != null) {
			offset.delete();
			offset = null;
		}
		super.recycle();
	}
}
