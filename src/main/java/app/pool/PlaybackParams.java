package app.pool;

import app.editor.Actor;
import app.editor.Scene2;
import app.editor.ScreenController;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.geom.handle.VectorHandle;
import neat.system.ObjectPool;
import neat.util.data.ValueMap;

/**
 * The record of the playback screen (app.editor.ScreenController): its
 * frame, the layer (trackIndex) that shows the track the player's selected
 * entry picks from trackTable (entry index: model key), and the records of
 * its start, end, body and overlay widgets.
 */
public class PlaybackParams extends PooledRenderable {

	private static ObjectPool pool = new ObjectPool(PlaybackParams.class);

	public VectorHandle frameFactory = null;
	public int trackIndex;
	public ValueMap trackTable = null;
	public Handle startHandle = null;
	public Handle endHandle = null;
	public Handle body = null;
	public Handle overlay = null;

	public Actor createActor(Scene2 scene) {
		return ScreenController.obtain(scene);
	}

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void reuse() {
		super.reuse();
		trackIndex = -1;
	}

	public void recycle() {
		Handle[] refs = { startHandle, endHandle, body, overlay };
		for (Handle ref : refs) {
			if (ref != null) {
				ref.delete();
			}
		}
		startHandle = endHandle = body = overlay = null;
		if (frameFactory != null) {
			frameFactory.delete();
			frameFactory = null;
		}
		if (trackTable != null) {
			trackTable.delete();
			trackTable = null;
		}
		super.recycle();
	}
}
