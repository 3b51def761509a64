package app.config;

import app.core.scene.Prism;
import app.scene.LayerBase;
import app.scene.SceneView;
import neat.crypt.ByteSource;
import neat.crypt.dump.DumpList;
import neat.crypt.dump.Shadow;
import neat.geom.Fixed;

/**
 * The record an item of a scene is made from (SceneView.getItem): its place
 * (prism), depth offset (angle), scale and flips, turning by heading
 * (autoFlip, from angleOffset), life time, level and order, and its layer
 * configs by pass and kind (configKey: Config records, see
 * SceneView.findConfig), masked when maskFlag reads true. Each kind of item
 * has its own record class, which makes the item.
 */
public abstract class ItemSpec extends Shadow {

	public Prism prism = null;
	public Fixed angle = null;
	public Fixed scaleX = null;
	public Fixed scaleY = null;
	public boolean flipX = false;
	public boolean flipY = false;
	public boolean autoFlip = false;
	public Fixed angleOffset = null;
	public long duration = 0L;
	public int level = 0;
	public int order = 0;
	public DumpList configKey = null;
	public ByteSource maskFlag = null;

	/** @return a new item of the record's kind, on the scene */
	public abstract LayerBase createItem(SceneView scene);

	/** @return the name the item is known by in its scene */
	public ByteSource getDevice() {
		return name();
	}

	public void recycle() {
		if (prism != null) {
			prism.delete();
		}
		if (angle != null) {
			angle.delete();
		}
		if (scaleX != null) {
			scaleX.delete();
		}
		if (scaleY != null) {
			scaleY.delete();
		}
		if (angleOffset != null) {
			angleOffset.delete();
		}
		if (configKey != null) {
			configKey.delete();
		}
		if (maskFlag != null) {
			maskFlag.delete();
		}
		prism = null;
		angle = null;
		scaleX = null;
		scaleY = null;
		flipX = false;
		flipY = false;
		autoFlip = false;
		angleOffset = null;
		duration = 0L;
		level = 0;
		order = 0;
		configKey = null;
		maskFlag = null;
		super.recycle();
	}
}
