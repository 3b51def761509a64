package app.doc.model;

import neat.crypt.ByteSource;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.geom.handle.GeomHandle;
import neat.geom.handle.VectorHandle;
import neat.system.ObjectPool;

/**
 * An entry of a layout's slot list: the item (ref) placed at a position,
 * turned and scaled, showing a frame (of image index for a layer of several
 * images), with its link name. The first slot of a list is the board: its
 * scene is the layout drawn onto it, at image index.
 */
public class Slot extends Shadow {

	private static ObjectPool pool = new ObjectPool(Slot.class);

	public Handle ref = null;
	public Handle scene = null;
	public int index;
	public ByteSource frame = null;
	public VectorHandle position = null;
	public GeomHandle angle = null;
	public GeomHandle scaleX = null;
	public GeomHandle scaleY = null;
	public ByteSource link = null;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void reuse() {
		super.reuse();
		index = 0;
	}

	public void recycle() {
		if (ref != null) {
			ref.delete();
			ref = null;
		}
		if (scene != null) {
			scene.delete();
			scene = null;
		}
		if (frame != null) {
			frame.delete();
			frame = null;
		}
		if (position != null) {
			position.delete();
			position = null;
		}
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
		if (link != null) {
			link.delete();
			link = null;
		}
		super.recycle();
	}
}
