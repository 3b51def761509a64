package app.page;

import app.game.GameManager;
import app.page.element.TextElement;
import neat.dump.core.Command;
import neat.system.ObjectPool;
import neat.system.graphics.renderer.Canvas;
import neat.system.graphics.renderer.RenderLayer;
import neat.system.graphics.renderer.RenderObject;
import neat.system.graphics.renderer.RenderText;

/**
 * The view of a page text element: while it is bound, the element's text is
 * drawn at its place on the scene the program shows, in the scene layer it
 * names.
 */
public class RenderNode extends PooledNode {

	private static ObjectPool pool = new ObjectPool(RenderNode.class);

	private BaseScene scene = null;
	private RenderObject overlay = null;

	public static RenderNode obtain() {
		return (RenderNode) pool.obtain();
	}

	protected void bind(Command command) {
		super.bind(command);
		RenderText text = ((TextElement) command).textNode;
		scene = GameManager.getCurrentScene();
		if (scene == null || text == null || text.text == null) {
			return;
		}
		Canvas image = scene.getRenderer().createTextCanvas(text.text, text.size);
		// the scene frees the image with the overlay
		image.setAutoRelease(true);
		overlay = scene.newOverlay();
		overlay.setImage(image);
		overlay.setPosition(text.x, text.y);
		RenderLayer layer = text.layer == null ? null : scene.viewFor(text.layer);
		if (layer != null) {
			overlay.addLayer(layer);
		}
		overlay.setActive(true);
		overlay.setVisible(true);
	}

	public void delete() {
		pool.release(this);
	}

	public void recycle() {
		if (overlay != null) {
			// hidden first, so that the renderer draws its place again
			overlay.setVisible(false);
			scene.removeOverlay(overlay);
			overlay = null;
		}
		scene = null;
		super.recycle();
	}
}
