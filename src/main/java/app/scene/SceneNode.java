package app.scene;

import neat.system.Poolable;

/**
 * A drawing node of a scene (a layout group, an item): it shows an image
 * (its source) through a low-level object of the renderer, and pushes its
 * changes to that object when the scene updates it.
 */
public abstract class SceneNode implements Poolable {

	protected SceneView host = null;

	private Animation source = null;

	protected final void setHost(SceneView host) {
		this.host = host;
		LayerBase.setGraphics(host.getContext());
	}

	public final SceneView getHost() {
		return host;
	}

	public Animation getSource() {
		return source;
	}

	/** Shows animation (null: nothing). */
	public void setSource(Animation animation) {
		if (source == animation) {
			return;
		}
		if (source != null) {
			onDetach(source);
		}
		source = animation;
		if (animation != null) {
			onAttach(animation);
		}
		invalidate();
	}

	public void bind(Animation animation) {
		setSource(animation);
	}

	/** The scene was shown or hidden: the node shows again as it should. */
	public void applyActive() {
		invalidate();
	}

	protected abstract void invalidate();

	/** Pushes what changed to the renderer's object. */
	protected abstract void update();

	protected void onAttach(Animation animation) {
	}

	protected void onDetach(Animation animation) {
	}

	public abstract void delete();

	public void reuse() {
	}

	public void recycle() {
		if (host != null) {
			host.checkOwned(this);
		}
		source = null;
		host = null;
	}
}
