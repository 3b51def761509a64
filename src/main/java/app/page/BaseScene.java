package app.page;

import app.page.element.OverlayElement;
import app.scene2.SceneView;
import app.view.View;
import neat.crypt.ByteSource;
import neat.system.ObjectPool;
import neat.system.graphics.renderer.RenderObject;

/**
 * The scene a page layer element opens: its scene layers and the overlay
 * shown on them, drawn by the renderer of the engine it is bound to.
 */
public class BaseScene extends SceneView implements View {

	private static ObjectPool pool = new ObjectPool(BaseScene.class);

	private ByteSource key = null;

	public static BaseScene create() {
		return (BaseScene) pool.obtain();
	}

	/** Shows the overlay's sprite on the scene. */
	public void setOverlay(OverlayElement overlay) {
		RenderObject sprite = overlay.sprite == null ? null : createOverlay(overlay.sprite);
		if (sprite != null) {
			sprite.setActive(true);
			sprite.setVisible(true);
		}
	}

	public ByteSource getKey() {
		return key;
	}

	public void setKey(ByteSource key) {
		if (this.key != null) {
			this.key.delete();
		}
		this.key = key == null ? null : key.copy();
	}

	public void delete() {
		pool.release(this);
	}

	public void recycle() {
		setKey(null);
		super.recycle();
	}
}
