package app.scene.spec;

import neat.crypt.ByteSource;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * A node of a scene tree (NodeSpec): the sprite model of the record ref,
 * drawn with its top left at (x, y), turned by angle degrees and scaled
 * about its centre, at a depth; the root node holds the others (children).
 * A marker node has a tag (its kind and name), the time step and range of
 * an emitter started there, and the offset it adds to the layer it edits.
 */
public class Child extends Shadow {

	private static ObjectPool pool = new ObjectPool(Child.class);

	public Handle ref = null;
	public int x = 0;
	public int y = 0;
	public int angle = 0;
	public float scaleX = 1.0f;
	public float scaleY = 1.0f;
	public int depth = -1;
	public ChildList children = null;
	public ByteSource tag = null;
	public int timeStep = 0;
	public long rangeStart = 0L;
	public long rangeEnd = 0L;
	public int offsetX = 0;
	public int offsetY = 0;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public static Child create() {
		return (Child) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		if (ref != null) {
			ref.delete();
			ref = null;
		}
		if (children != null) {
			children.delete();
			children = null;
		}
		if (tag != null) {
			tag.delete();
			tag = null;
		}
		x = 0;
		y = 0;
		angle = 0;
		scaleX = 1.0f;
		scaleY = 1.0f;
		depth = -1;
		timeStep = 0;
		rangeStart = rangeEnd = 0L;
		offsetX = 0;
		offsetY = 0;
		super.recycle();
	}
}
