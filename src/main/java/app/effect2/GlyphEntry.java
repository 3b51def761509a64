package app.effect2;

import app.scene.Animation;
import neat.crypt.ByteSource;
import neat.crypt.ObjectList;
import neat.geom.linear.Vector3;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * One key of a text layout: its image (and where it is drawn), the sprites it
 * is composed on, its frames by slot, its style's quota and the keys that block it.
 */
public class GlyphEntry implements Poolable {

	private static ObjectPool pool = new ObjectPool(GlyphEntry.class);

	public ByteSource key = null;
	public ByteSource imageKey = null;
	public ByteSource frameKey = null;
	public Animation image = null;
	public Vector3 offset = null;
	public Animation iconSprite = null;
	public Animation baseSprite = null;
	public Animation overSprite = null;
	public Animation highlightSprite = null;
	public Animation frameSprite = null;
	public Animation overFrame = null;
	public Animation focusFrame = null;
	public Animation pressFrame = null;
	public ObjectList blockers = null;
	public boolean selected;
	public int index;
	public int slotIndex;
	public int styleLimit;

	public static GlyphEntry obtain() {
		return (GlyphEntry) pool.obtain();
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		selected = false;
		index = slotIndex = -1;
		styleLimit = 0;
	}

	/** Deletes what the entry owns: its texts, offset, blockers and the sprites made for it. */
	public void recycle() {
		Object[] owned = { key, imageKey, frameKey, offset, baseSprite, overSprite, blockers };
		for (Object o : owned) {
			if (o instanceof neat.system.Deletable) {
				((neat.system.Deletable) o).delete();
			}
		}
		key = imageKey = frameKey = null;
		offset = null;
		blockers = null;
		image = iconSprite = baseSprite = overSprite = highlightSprite = null;
		frameSprite = overFrame = focusFrame = pressFrame = null;
	}
}
