package app.scene;

import app.scene.model.GlyphInfo;
import app.scene.spec.BlockSpec;
import neat.crypt.ByteSource;
import neat.crypt.ObjectMap;
import neat.crypt.dump.Handle;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * A bitmap font of a scene (SceneView.getOrCreateBlock), found by text
 * blocks through FontRegistry under its key: its images by font name, its
 * glyphs and metrics, as its BlockSpec gives them. The images are loaded
 * through the scene's image manager when first asked for, and kept.
 */
public class BlockNode implements Poolable {

	private static ObjectPool pool = new ObjectPool(BlockNode.class);

	private SceneView host = null;
	private ByteSource key = null;
	private BlockSpec spec = null;
	private ObjectMap layouts = null;

	static BlockNode obtain(SceneView host) {
		BlockNode block = (BlockNode) pool.obtain();
		block.host = host;
		return block;
	}

	void setKey(ByteSource key) {
		this.key = key.copy();
		FontRegistry.register(this);
	}

	public ByteSource getKey() {
		return key;
	}

	/** @return the name text blocks find the font by (its key) */
	public ByteSource getPath() {
		return getKey();
	}

	public ByteSource getData() {
		return getKey();
	}

	void setSpec(BlockSpec spec) {
		this.spec = spec;
	}

	/** @return the font image named font (null: the first one), or null if the font has none */
	public Animation getLayout(ByteSource font) {
		if (spec.layouts == null || spec.layouts.size() == 0) {
			return null;
		}
		int index = 0;
		if (font != null) {
			for (index = spec.layouts.size() - 1; index > 0 && !spec.layouts.keyAt(index).equals(font); index--) {
			}
		}
		Animation image = (Animation) layouts.get(spec.layouts.keyAt(index));
		if (image == null) {
			image = host.lookupEntity((Handle) spec.layouts.valueAt(index));
			if (image != null) {
				layouts.put(spec.layouts.keyAt(index).copy(), image);
			}
		}
		return image;
	}

	/** @return the rotated font image, or null if the font has none */
	public Animation getRotatedLayout() {
		if (spec.rotatedRef == null) {
			return null;
		}
		Animation image = (Animation) layouts.get(spec.rotatedRef.name);
		if (image == null) {
			image = host.lookupEntity(spec.rotatedRef);
			if (image != null) {
				layouts.put(spec.rotatedRef.name.copy(), image);
			}
		}
		return image;
	}

	/** @return the glyph named literal ("!" and the character, as TextBlock asks), or null if the font has none */
	public GlyphInfo getGlyph(ByteSource literal) {
		return spec.glyphs == null ? null : (GlyphInfo) spec.glyphs.get(literal);
	}

	public int getLeftPad() {
		return spec.leftPad;
	}

	public int getTopPad() {
		return spec.topPad;
	}

	public float getLineScale() {
		return spec.lineScale;
	}

	public int getLineHeight() {
		return spec.lineHeight;
	}

	public int getBaseline() {
		return spec.baseline;
	}

	public int getCharSpacing() {
		return spec.charSpacing;
	}

	public int getSpaceWidth() {
		return spec.spaceWidth;
	}

	public int getLineSpacing() {
		return spec.lineSpacing;
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		layouts = ObjectMap.obtain();
	}

	public void recycle() {
		FontRegistry.unregister(this);
		layouts.clearAll();
		layouts.delete();
		layouts = null;
		if (spec != null) {
			spec.delete();
			spec = null;
		}
		if (key != null) {
			key.delete();
			key = null;
		}
		host = null;
	}
}
