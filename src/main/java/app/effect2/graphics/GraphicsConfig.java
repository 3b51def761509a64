package app.effect2.graphics;

import app.effect2.Connector;
import app.effect2.TimedEffect2;
import app.graphics.State;
import neat.crypt.ByteSource;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * The record of a tile overlay that runs a chain reaction along a chain
 * (app.effect2.Connector): how many elements it reaches, the effect it
 * starts on each (template, an effect name) and the sound it plays (layerKey).
 */
public class GraphicsConfig extends State {

	private static ObjectPool pool = new ObjectPool(GraphicsConfig.class);

	public int count;
	public ByteSource template = null;
	public ByteSource layerKey = null;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public TimedEffect2 createEffect() {
		return Connector.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void reuse() {
		super.reuse();
		count = 0;
	}

	public void recycle() {
		if (template != null) {
			template.delete();
			template = null;
		}
		if (layerKey != null) {
			layerKey.delete();
			layerKey = null;
		}
		super.recycle();
	}
}
