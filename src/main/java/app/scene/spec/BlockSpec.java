package app.scene.spec;

import neat.crypt.dump.DumpList;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * A bitmap font of a scene (app.scene.BlockNode): its images by font name
 * (layouts: references to SpriteSpec records) and rotated image, its glyphs
 * (GlyphInfo records, each named by its character) and its metrics.
 */
public class BlockSpec extends Shadow {

	private static ObjectPool pool = new ObjectPool(BlockSpec.class);

	public DumpList layouts = null;
	public Handle rotatedRef = null;
	public DumpList glyphs = null;
	public int leftPad = 0;
	public int topPad = 0;
	public float lineScale = 1.0f;
	public int lineHeight = 0;
	public int baseline = 0;
	public int charSpacing = 0;
	public int spaceWidth = 0;
	public int lineSpacing = 0;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		if (layouts != null) {
			layouts.delete();
		}
		if (rotatedRef != null) {
			rotatedRef.delete();
		}
		if (glyphs != null) {
			glyphs.delete();
		}
		layouts = null;
		rotatedRef = null;
		glyphs = null;
		leftPad = topPad = lineHeight = baseline = charSpacing = spaceWidth = lineSpacing = 0;
		lineScale = 1.0f;
		super.recycle();
	}
}
