package app.scene.model;

import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * A glyph of a bitmap font (app.scene.BlockNode): its rectangle in the font
 * image (left, top, right, bottom), the origin it is placed by, how far the
 * pen moves after it (advance), and its rectangle in the rotated image
 * (clipLeft, clipTop, clipRight, clipBottom).
 */
public class GlyphInfo extends Shadow {

	private static ObjectPool pool = new ObjectPool(GlyphInfo.class);

	public int left, top, right, bottom;
	public int originX, originY;
	public int advance;
	public int clipLeft, clipTop, clipRight, clipBottom;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		left = top = right = bottom = originX = originY = advance = 0;
		clipLeft = clipTop = clipRight = clipBottom = 0;
		super.recycle();
	}
}
