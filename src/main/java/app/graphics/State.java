package app.graphics;

import app.effect2.TimedEffect2;
import neat.crypt.ByteSource;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.geom.handle.VectorHandle;
import neat.system.Deletable;

/**
 * The record of a tile overlay (app.effect2.TimedEffect2): the layer index and
 * key of the overlay, its two tracks (layers whose alpha pulses through the
 * rise/hold/fall cycle), the widget command it starts (pathData) and the
 * emitter it plays; createEffect() makes the overlay of the record's kind.
 */
public abstract class State extends Shadow {

	public int layerIndex;
	public ByteSource resource = null;
	public Handle primaryTrack = null;
	public float primaryStartAlpha;
	public float primaryEndAlpha;
	public Handle secondaryTrack = null;
	public float secondaryStartAlpha;
	public float secondaryEndAlpha;
	public int cycleLength;
	public int fadeLength;
	public float peakScale;
	public Handle pathData = null;
	public VectorHandle pathFilter = null;
	public ByteSource emitterHandle = null;
	public VectorHandle emitterFilter = null;

	/** @return a new overlay effect of the record's kind, not configured yet */
	public abstract TimedEffect2 createEffect();

	public void reuse() {
		super.reuse();
		layerIndex = cycleLength = fadeLength = 0;
		primaryStartAlpha = primaryEndAlpha = secondaryStartAlpha = secondaryEndAlpha = 0.0f;
		peakScale = 1.0f;
	}

	public void recycle() {
		resource = dispose(resource);
		primaryTrack = dispose(primaryTrack);
		secondaryTrack = dispose(secondaryTrack);
		pathData = dispose(pathData);
		pathFilter = dispose(pathFilter);
		emitterHandle = dispose(emitterHandle);
		emitterFilter = dispose(emitterFilter);
		super.recycle();
	}

	/** Deletes value if there is one. @return null */
	static <T extends Deletable> T dispose(T value) {
		if (value != null) {
			value.delete();
		}
		return null;
	}
}
