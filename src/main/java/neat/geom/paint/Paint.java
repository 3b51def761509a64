package neat.geom.paint;

import neat.geom.Fixed;
import neat.geom.vector.Vector2;

/**
 * The offset (x, y) a layer's image is drawn at, over the place it was
 * worked out for: the remainder the scene's rounding leaves (see
 * app.scene.SceneView.transformBounds) and the blend offset of a layer.
 */
public abstract class Paint extends Vector2 {

	public Fixed offsetX() {
		return x;
	}

	public Fixed offsetY() {
		return y;
	}

	public Paint setOrigin(int x, int y) {
		set(x, y);
		return this;
	}

	/** Adds the offset of paint. */
	public Paint apply(Paint paint) {
		add(paint);
		return this;
	}

	public Paint reset() {
		set(0L, 0L);
		return this;
	}
}
