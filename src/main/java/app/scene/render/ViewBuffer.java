package app.scene.render;

import app.scene.shape.Bounds;
import neat.system.ObjectPool;

/**
 * The parts of a frame that changed: a region of the screen (of the size
 * set) made of rectangles widened to whole cells, at most maxRegions of
 * them; a rectangle that would make one more is joined to the one it grows
 * least.
 */
public class ViewBuffer extends LayerGroup {

	private static ObjectPool pool = new ObjectPool(ViewBuffer.class);

	private int width, height;
	private int cellWidth, cellHeight;
	private int maxRegions;

	public static ViewBuffer create() {
		return (ViewBuffer) pool.obtain();
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setCellSize(int cellWidth, int cellHeight) {
		this.cellWidth = Math.max(1, cellWidth);
		this.cellHeight = Math.max(1, cellHeight);
	}

	public void setMaxRegions(int maxRegions) {
		this.maxRegions = Math.max(1, maxRegions);
	}

	public void add(Bounds changed) {
		Bounds cell = Bounds.obtain();
		cell.set(Math.max(0, Math.floorDiv(changed.left, cellWidth) * cellWidth), Math.max(0, Math.floorDiv(changed.top, cellHeight) * cellHeight),
				Math.min(width, -Math.floorDiv(-changed.right, cellWidth) * cellWidth), Math.min(height, -Math.floorDiv(-changed.bottom, cellHeight) * cellHeight));
		if (rects.size() >= maxRegions) {
			Bounds best = null;
			int growth = Integer.MAX_VALUE;
			for (int i = 0; i < rects.size(); i++) {
				Bounds rect = (Bounds) rects.get(i);
				int grows = (Math.max(rect.right, cell.right) - Math.min(rect.left, cell.left)) * (Math.max(rect.bottom, cell.bottom) - Math.min(rect.top, cell.top)) - rect.width() * rect.height();
				if (grows < growth) {
					best = rect;
					growth = grows;
				}
			}
			rects.remove(best);
			cell.union(best);
			best.delete();
		}
		union(cell);
		cell.delete();
	}

	/** Marks the rectangle (x1, y1)-(x2, y2) changed; key is the colour it is shown in, unused here. */
	public void mark(int x1, int y1, int x2, int y2, int key) {
		Bounds changed = Bounds.obtain();
		changed.set(x1, y1, x2, y2);
		add(changed);
		changed.delete();
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		super.reuse();
		cellWidth = cellHeight = maxRegions = 1;
	}
}
