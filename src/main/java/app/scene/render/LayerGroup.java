package app.scene.render;

import app.core.scene.Clip;
import app.core.scene.Prism;
import app.scene.shape.Bounds;
import app.scene.shape.Canvas;
import neat.crypt.ObjectIterator;
import neat.crypt.ObjectList;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * A region of the screen made of rectangles (Bounds), such as the parts of a
 * layer to draw again. Rectangles that meet are merged into the rectangle
 * that covers both, so the rectangles of a group never overlap.
 */
public class LayerGroup implements Clip, Poolable {

	private static ObjectPool pool = new ObjectPool(LayerGroup.class);

	protected ObjectList rects = null;

	public static LayerGroup obtain() {
		return (LayerGroup) pool.obtain();
	}

	// setting

	public void set(Bounds bounds) {
		clear();
		union(bounds);
	}

	public void set(Clip region) {
		clear();
		union(region);
	}

	/** Adds the rectangle to the region. */
	public void union(Bounds bounds) {
		if (!bounds.hasArea()) {
			return;
		}
		Bounds added = bounds.copy();
		for (int i = 0; i < rects.size(); i++) {
			Bounds rect = (Bounds) rects.get(i);
			if (rect.intersects(added)) {
				added.union(rect);
				rects.removeAt(i);
				rect.delete();
				i = -1;
			}
		}
		rects.add(added);
	}

	/** Adds the region (a rectangle, a group, a canvas or a box) to this one. */
	public void union(Clip region) {
		if (region instanceof Bounds) {
			union((Bounds) region);
		} else if (region instanceof LayerGroup) {
			ObjectList others = ((LayerGroup) region).rects;
			for (int i = 0; i < others.size(); i++) {
				union((Bounds) others.get(i));
			}
		} else if (region instanceof Canvas) {
			Bounds bounds = ((Canvas) region).bounds();
			union(bounds);
			bounds.delete();
		} else if (region instanceof Prism) {
			Prism prism = (Prism) region;
			Bounds bounds = Bounds.obtain();
			bounds.set((int) prism.start.x.toLong(), (int) prism.start.y.toLong(), (int) prism.end.x.toLong(), (int) prism.end.y.toLong());
			union(bounds);
			bounds.delete();
		}
	}

	public void add(Clip region) {
		union(region);
	}

	public void clear() {
		while (!rects.isEmpty()) {
			((Bounds) rects.removeLast()).delete();
		}
	}

	public void reset() {
		clear();
	}

	/** Cuts the region down to the part inside bounds. */
	public void intersect(Bounds bounds) {
		for (int i = rects.size() - 1; i >= 0; i--) {
			Bounds rect = (Bounds) rects.get(i);
			rect.intersect(bounds);
			if (!rect.hasArea()) {
				rects.removeAt(i);
				rect.delete();
			}
		}
	}

	/** Cuts bounds down to the rectangle that covers this region. */
	public void restrict(Bounds bounds) {
		Bounds extent = Bounds.obtain();
		for (int i = 0; i < rects.size(); i++) {
			extent.union((Bounds) rects.get(i));
		}
		bounds.intersect(extent);
		extent.delete();
	}

	// tests

	public boolean hasArea() {
		return !rects.isEmpty();
	}

	public boolean isValid() {
		return hasArea();
	}

	public boolean hasContent() {
		return hasArea();
	}

	/** @return true if both regions hold the same rectangles */
	public boolean sameAs(LayerGroup other) {
		if (other.rects.size() != rects.size()) {
			return false;
		}
		for (int i = 0; i < rects.size(); i++) {
			Bounds rect = (Bounds) rects.get(i);
			boolean found = false;
			for (int j = 0; j < other.rects.size() && !found; j++) {
				found = rect.sameAs((Bounds) other.rects.get(j));
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}

	/** @return the rectangles (Bounds) of the region */
	public ObjectIterator iterator() {
		return rects.iterator();
	}

	public int size() {
		return rects.size();
	}

	// Poolable

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		rects = ObjectList.obtain();
	}

	public void recycle() {
		clear();
		rects.delete();
		rects = null;
	}
}
