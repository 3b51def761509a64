package app.scene2.node;

import neat.crypt.ByteSource;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;
import neat.system.graphics.renderer.CompositeSpec;

/**
 * A child of a group: an image, or a reference to a nested group, drawn at
 * (x, y), at a size (0: its own), from a part of it (clip), with a colour
 * filter, colour transform (blendScale, blendOffset) and transform (angle
 * opacity, pivot, skew, scale, flip).
 */
public class ChildEntry extends Shadow {

	private static ObjectPool pool = new ObjectPool(ChildEntry.class);

	public ByteSource resource = null;
	public ByteSource anchor = null;
	public int layer = -1;
	public Handle groupEntry = null;
	public int x = 0;
	public int y = 0;
	public int width = 0;
	public int height = 0;
	public int clipX = 0;
	public int clipY = 0;
	public int clipWidth = 0;
	public int clipHeight = 0;
	public boolean centered = false;
	public float opacity = 0.0f;
	public CompositeSpec effect = null;
	public float blendScale = 1.0f;
	public float blendOffset = 0.0f;
	public float pivotX = 0.5f;
	public float pivotY = 0.5f;
	public float skew = 0.0f;
	public float scaleX = 1.0f;
	public float scaleY = 1.0f;
	public boolean flip = false;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		if (resource != null) {
			resource.delete();
		}
		if (anchor != null) {
			anchor.delete();
		}
		if (groupEntry != null) {
			groupEntry.delete();
		}
		resource = null;
		anchor = null;
		layer = -1;
		groupEntry = null;
		x = 0;
		y = 0;
		width = 0;
		height = 0;
		clipX = 0;
		clipY = 0;
		clipWidth = 0;
		clipHeight = 0;
		centered = false;
		opacity = 0.0f;
		effect = null;
		blendScale = 1.0f;
		blendOffset = 0.0f;
		pivotX = 0.5f;
		pivotY = 0.5f;
		skew = 0.0f;
		scaleX = 1.0f;
		scaleY = 1.0f;
		flip = false;
		super.recycle();
	}
}
