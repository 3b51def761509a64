package app.pool;

import app.editor.Actor;
import app.editor.NativeWidget;
import app.editor.TimedNode;
import neat.crypt.dump.DumpList;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.geom.handle.VectorHandle;
import neat.system.ObjectPool;

/**
 * The record of a widget that moves its layers along a path while it is held
 * (app.editor.TimedNode): its two layers, the path's two ends, and the
 * points (VectorHandle) it hands out as offsets.
 */
public class TimedSpec extends BaseShape {

	private static ObjectPool pool = new ObjectPool(TimedSpec.class);

	public Handle layerA = null;
	public Handle layerB = null;
	public VectorHandle pathA = null;
	public VectorHandle pathB = null;
	public DumpList points = null;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public NativeWidget build(Actor actor) {
		return TimedNode.obtain(actor);
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		if (layerA != null) {
			layerA.delete();
			layerA = null;
		}
		if (layerB != null) {
			layerB.delete();
			layerB = null;
		}
		if (pathA != null) {
			pathA.delete();
			pathA = null;
		}
		if (pathB != null) {
			pathB.delete();
			pathB = null;
		}
		if (points != null) {
			points.delete();
			points = null;
		}
		super.recycle();
	}
}
