package app.effect2.data;

import neat.crypt.dump.DumpList;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.geom.linear.Placement;
import neat.system.ObjectPool;

/**
 * The award banner's record: its two backgrounds (the second when more awards
 * show than the first holds), one image per award bit ("0", "1", ... in
 * images), the image that stands for the awards that do not fit, where the
 * banner and its tiles are placed and the size of a tile.
 */
public class FadeData extends Shadow {

	private static ObjectPool pool = new ObjectPool(FadeData.class);

	public Handle primaryImage = null;
	public Handle secondaryImage = null;
	public DumpList images = null;
	public int primaryLimit;
	public int secondaryLimit;
	public Placement primaryEffect = null;
	public Placement secondaryEffect = null;
	public int columns;
	public int rows;
	public Handle stagedImage = null;
	public Placement sceneEffect = null;
	public Placement stageEffect = null;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		Object[] held = { primaryImage, secondaryImage, images, primaryEffect, secondaryEffect, stagedImage, sceneEffect, stageEffect };
		for (Object o : held) {
			if (o instanceof neat.system.Deletable) {
				((neat.system.Deletable) o).delete();
			}
		}
		primaryImage = secondaryImage = stagedImage = null;
		images = null;
		primaryEffect = secondaryEffect = sceneEffect = stageEffect = null;
		primaryLimit = secondaryLimit = columns = rows = 0;
		super.recycle();
	}
}
