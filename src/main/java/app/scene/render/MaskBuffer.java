package app.scene.render;

import app.scene.shape.Bounds;
import neat.system.ObjectPool;

/**
 * A region of the frame to draw (a {@link LayerGroup}) that can be walked
 * rectangle by rectangle, each cut to a clip (begin, next, end). A scene's
 * masks take in the regions its frame buffer collected (refresh).
 */
public class MaskBuffer extends LayerGroup {

	private static ObjectPool pool = new ObjectPool(MaskBuffer.class);

	private ViewBuffer frame = null;
	private Bounds clip = null;
	private int cursor = -1;

	/** @return a new empty mask over the frame's regions */
	public static MaskBuffer create(ViewBuffer frame) {
		MaskBuffer mask = (MaskBuffer) pool.obtain();
		mask.frame = frame;
		return mask;
	}

	/** @return a new empty mask over the same frame as like */
	public static MaskBuffer obtain(MaskBuffer like) {
		return create(like != null ? like.frame : null);
	}

	/** Takes in the regions the frame buffer collected. */
	public void refresh() {
		if (frame != null) {
			union(frame);
		}
	}

	/** Sets this mask to the part of parent inside bounds. */
	public void set(MaskBuffer parent, Bounds bounds) {
		clear();
		merge(parent, bounds);
	}

	/** Adds the part of other inside bounds. */
	public void merge(MaskBuffer other, Bounds bounds) {
		Bounds part = Bounds.obtain();
		for (int i = 0; i < other.rects.size(); i++) {
			part.set((Bounds) other.rects.get(i));
			part.intersect(bounds);
			union(part);
		}
		part.delete();
	}

	/** Starts a walk over the rectangles, each cut to clip (null: whole). */
	public void begin(Bounds clip) {
		this.clip = clip;
		cursor = 0;
	}

	/** @return false when the walk is over, else true with the next non-empty rectangle in out */
	public boolean next(Bounds out) {
		while (cursor >= 0 && cursor < rects.size()) {
			out.set((Bounds) rects.get(cursor++));
			if (clip != null) {
				out.intersect(clip);
			}
			if (out.hasArea()) {
				return true;
			}
		}
		return false;
	}

	public void end() {
		clip = null;
		cursor = -1;
	}

	public void delete() {
		pool.release(this);
	}

	public void recycle() {
		end();
		frame = null;
		super.recycle();
	}
}
