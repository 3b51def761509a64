package app.scene.spec;

import neat.crypt.ByteSource;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * A node of a scene tree (NodeSpec): the sprite model of the record ref,
 * drawn with its top left at (x, y), turned by angle degrees and scaled
 * about its centre, at a depth, with its link name; the root node holds
 * the others (children).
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
	public ByteSource link = null;
	public ChildList children = null;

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
		if (link != null) {
			link.delete();
			link = null;
		}
		if (children != null) {
			children.delete();
			children = null;
		}
		x = 0;
		y = 0;
		angle = 0;
		scaleX = 1.0f;
		scaleY = 1.0f;
		depth = -1;
		super.recycle();
	}
}
