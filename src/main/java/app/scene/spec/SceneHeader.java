package app.scene.spec;

import app.graphics.shape.BoundsShape;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * How a scene is drawn on one kind of renderer: the tint every image takes
 * (overrideType, overrideArg, overrideFlags: red, green, blue; see
 * SceneRenderer.setOverride), the part of the screen it covers (frameArea)
 * and redraws (passArea), drawn through a layer of its own (layeredMode) or
 * straight (directMode), and the cell size of its dirty regions.
 */
public class SceneHeader extends Shadow {

	private static ObjectPool pool = new ObjectPool(SceneHeader.class);

	public int overrideType = 0;
	public int overrideArg = 0;
	public int overrideFlags = 0;
	public BoundsShape frameArea = null;
	public BoundsShape passArea = null;
	public boolean layeredMode = false;
	public boolean directMode = true;
	public int cellWidth = 16;
	public int cellHeight = 16;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		if (frameArea != null) {
			frameArea.delete();
		}
		if (passArea != null) {
			passArea.delete();
		}
		overrideType = 0;
		overrideArg = 0;
		overrideFlags = 0;
		frameArea = null;
		passArea = null;
		layeredMode = false;
		directMode = true;
		cellWidth = 16;
		cellHeight = 16;
		super.recycle();
	}
}
