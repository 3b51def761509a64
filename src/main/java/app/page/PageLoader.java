package app.page;

import app.game.GameManager;
import app.page.element.SpriteElement;
import neat.dump.core.Command;
import neat.system.ObjectPool;
import neat.system.graphics.renderer.RenderObject;

/**
 * The view of a page sprite element: while it is bound, the element's
 * sprite (a scene overlay record, app.scene2.node.SpriteNode) is shown on the
 * scene the program shows.
 */
public class PageLoader extends PooledNode {

	private static ObjectPool pool = new ObjectPool(PageLoader.class);

	private BaseScene scene = null;
	private RenderObject overlay = null;

	public static PageLoader obtain() {
		return (PageLoader) pool.obtain();
	}

	protected void bind(Command command) {
		super.bind(command);
		SpriteElement element = (SpriteElement) command;
		scene = GameManager.getCurrentScene();
		if (scene != null && element.spriteNode != null) {
			// the scene takes the sprite record over
			overlay = scene.createOverlayFrom(element.spriteNode);
			element.spriteNode = null;
			overlay.setActive(true);
			overlay.setVisible(true);
		}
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
