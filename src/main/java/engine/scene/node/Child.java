package engine.scene.node;

import neat.crypt.ByteSource;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * A child of a scene node: its tag (a marker's kind and name), its place,
 * the time step and range of an emitter started there, and the offset,
 * rotation and scale it adds to the layer it edits.
 */
public class Child extends Shadow {

	private static ObjectPool pool = new ObjectPool(Child.class);

	public ByteSource tag = null;
	public int x;
	public int y;
	public int timeStep;
	public long rangeStart;
	public long rangeEnd;
	public int offsetX;
	public int offsetY;
	public int rotation;
	public int scaleX = 1;
	public int scaleY = 1;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		if (tag != null) {
			tag.delete();
			tag = null;
		}
		x = y = timeStep = offsetX = offsetY = rotation = 0;
		rangeStart = rangeEnd = 0L;
		scaleX = scaleY = 1;
		super.recycle();
	}
}
