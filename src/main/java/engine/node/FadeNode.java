package engine.node;

import neat.system.ObjectPool;

/**
 * A node that fades: drawn with an opacity from 0 (gone) to 1 (opaque).
 */
public class FadeNode extends Node {

	private static ObjectPool pool = new ObjectPool(FadeNode.class);

	private float alpha = 1.0f;

	static Node obtain() {
		return (Node) pool.obtain();
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	public void setOpaque() {
		setAlpha(1.0f);
	}

	void paint() {
		object.setAlpha(alpha);
		super.paint();
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		super.reuse();
		alpha = 1.0f;
	}
}
