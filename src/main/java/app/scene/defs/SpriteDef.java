package app.scene.defs;

import app.config.ItemSpec;

/**
 * The record of a sprite item: its fade weights (scaleX2, scaleY2; see
 * app.scene.Sprite.setFade).
 */
public abstract class SpriteDef extends ItemSpec {

	public float scaleX2 = 1.0f;
	public float scaleY2 = 0.0f;

	public void recycle() {
		scaleX2 = 1.0f;
		scaleY2 = 0.0f;
		super.recycle();
	}
}
