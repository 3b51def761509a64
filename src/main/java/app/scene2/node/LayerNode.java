/*
 * Holds one pooled scene layer record: newShadow takes an instance from a class-wide pool, release
 * hands it back, and recycle deletes the owned resource, anchor and group before restoring each
 * field to its declared default.
 */
package app.scene2.node;

import neat.crypt.ByteSource;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * A scene layer: an image (or a drawn group) shown over a rectangle of the
 * screen.
 */
public class LayerNode extends Shadow {

	private static ObjectPool pool = new ObjectPool(LayerNode.class);

	public ByteSource resource = null;
	public ByteSource anchor = null;
	public int layer = -1;
	public boolean filtering = true;
	public GroupNode group = null;
	public int x = 0;
	public int y = 0;
	public int width = -1;
	public int height = -1;
	public int clipX = 0;
	public int clipY = 0;
	public int clipWidth = -1;
	public int clipHeight = -1;
	public float alpha = 1.0f;
	public float scaleX = -1.0f;
	public float scaleY = -1.0f;
	public boolean enabled = true;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	/**
	 * Deletes each non-null owned object before nulling its field, so a reused instance keeps
	 * nothing of its last user. The reset values must match the field initialisers, because a
	 * reused instance is not constructed again.
	 */
	public void recycle() {
		if (resource != null) {
			resource.delete();
		}
		if (anchor != null) {
			anchor.delete();
		}
		if (group != null) {
			group.delete();
		}
		resource = null;
		anchor = null;
		layer = -1;
		filtering = true;
		group = null;
		x = 0;
		y = 0;
		width = -1;
		height = -1;
		clipX = 0;
		clipY = 0;
		clipWidth = -1;
		clipHeight = -1;
		alpha = 1.0f;
		scaleX = -1.0f;
		scaleY = -1.0f;
		enabled = true;
		super.recycle();
	}
}
