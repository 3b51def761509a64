package app.scene.spec;

import neat.crypt.ByteSource;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.geom.Fixed;
import neat.system.ObjectPool;

/**
 * A layer of a composite image: an image (with an optional mask, itself
 * masked by maskLayerPath) or a nested composite, drawn at (x, y), at a size
 * (0: its own), from a part of it (clip), rotated and scaled, with a colour
 * transform (colorScale, colorOffset) and a colour matrix (textureSource,
 * or the one bound under textureKey).
 */
public class LayerSpec extends Shadow {

	private static ObjectPool pool = new ObjectPool(LayerSpec.class);

	public ByteSource imagePath = null;
	public ByteSource maskPath = null;
	public ByteSource maskLayerPath = null;
	public int mode = -1;
	public Handle compositeRef = null;
	public int x = 0;
	public int y = 0;
	public int width = 0;
	public int height = 0;
	public int clipX = 0;
	public int clipY = 0;
	public int clipWidth = 0;
	public int clipHeight = 0;
	public boolean centered = false;
	public float rotation = 0.0f;
	public boolean rotated = false;
	public boolean rotationPivot = true;
	public float scaleX = 1.0f;
	public float scaleY = 1.0f;
	public boolean scaled = false;
	public boolean scaleFilter = false;
	public Fixed textureSource = null;
	public ByteSource textureKey = null;
	public float colorScale = 1.0f;
	public float colorOffset = 0.0f;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		if (imagePath != null) {
			imagePath.delete();
		}
		if (maskPath != null) {
			maskPath.delete();
		}
		if (maskLayerPath != null) {
			maskLayerPath.delete();
		}
		if (compositeRef != null) {
			compositeRef.delete();
		}
		if (textureSource != null) {
			textureSource.delete();
		}
		if (textureKey != null) {
			textureKey.delete();
		}
		imagePath = null;
		maskPath = null;
		maskLayerPath = null;
		mode = -1;
		compositeRef = null;
		x = 0;
		y = 0;
		width = 0;
		height = 0;
		clipX = 0;
		clipY = 0;
		clipWidth = 0;
		clipHeight = 0;
		centered = false;
		rotation = 0.0f;
		rotated = false;
		rotationPivot = true;
		scaleX = 1.0f;
		scaleY = 1.0f;
		scaled = false;
		scaleFilter = false;
		textureSource = null;
		textureKey = null;
		colorScale = 1.0f;
		colorOffset = 0.0f;
		super.recycle();
	}
}
