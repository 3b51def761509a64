package engine.node;

import app.scene.Animation;
import neat.system.ObjectPool;
import neat.system.graphics.renderer.Canvas;

/**
 * A fading node that shows an animation in place of its own image, once
 * one is set.
 */
public class AnimNode extends FadeNode {

	private static ObjectPool pool = new ObjectPool(AnimNode.class);

	private Animation animation = null;

	static Node obtain() {
		return (Node) pool.obtain();
	}

	/** Shows animation (kept by whoever made it). */
	public void setAnimation(Animation animation) {
		this.animation = animation;
	}

	protected Canvas shownImage() {
		return animation == null ? super.shownImage() : animation.getImage();
	}

	public void delete() {
		pool.release(this);
	}

	public void recycle() {
		animation = null;
		super.recycle();
	}
}
