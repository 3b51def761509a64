package app.effect2;

import app.scene.SceneView;

/**
 * The host of an award banner: the scene it is shown on, and who takes the
 * banner back when it is recycled.
 */
public interface Sized {

	public SceneView getEngine();

	public void release(FadeAnimator animator);
}
