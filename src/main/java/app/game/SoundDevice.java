package app.game;

import java.util.HashMap;

import neat.crypt.ByteSource;
import neat.system.ObjectPool;
import neat.system.Resource;
import neat.system.input.InputDevice;

/**
 * Stand-in for the sound device: this build has no sound output. It keeps
 * the play state a device would: the sounds that play (by name) with their
 * volume and rate. A sound that does not loop ends at once, as it has no
 * audio data to play. It is the program's service under
 * InputDevice.ownerToken.
 */
public class SoundDevice extends Resource implements InputDevice {

	private static ObjectPool pool = new ObjectPool(SoundDevice.class);

	/** name -> { volume, rate } of each sound that plays */
	private final HashMap<String, float[]> playing = new HashMap<String, float[]>();
	/** the volume (0..1) the device plays all its sounds at */
	private float masterVolume = 1.0f;

	/** @return the device, attached to the program's services */
	public static SoundDevice obtain(Resource services) {
		SoundDevice device = (SoundDevice) pool.obtain();
		device.attach(services, ownerToken);
		return device;
	}

	public synchronized void play(ByteSource name, boolean loop, float volume, float rate) {
		if (loop) {
			playing.put(name.toString(), new float[] { volume, rate });
		}
	}

	/** Plays the sound once, at full volume. */
	public void play(ByteSource name) {
		play(name, false, 1.0f, 1.0f);
	}

	public void playAtVolume(ByteSource name, float volume) {
		play(name, false, volume, 1.0f);
	}

	public synchronized void stop(ByteSource name) {
		playing.remove(name.toString());
	}

	public synchronized boolean isPlaying(ByteSource name) {
		return playing.containsKey(name.toString());
	}

	/** Sets the volume and rate of a sound that plays. */
	public synchronized void set(ByteSource name, float volume, float rate) {
		float[] state = playing.get(name.toString());
		if (state != null) {
			state[0] = volume;
			state[1] = rate;
		}
	}

	/** @return the volume of the sound, 0 if it does not play */
	public synchronized float getVolume(ByteSource name) {
		float[] state = playing.get(name.toString());
		return state == null ? 0.0f : state[0];
	}

	/** Sets the volume (0..1) all sounds are played at: the game's music fade. */
	public synchronized void setMasterVolume(float volume) {
		masterVolume = volume;
	}

	public synchronized float getMasterVolume() {
		return masterVolume;
	}

	/** @return the state ({ volume, rate }) of the sound playing under key, or null */
	public synchronized Object find(ByteSource key, int mode) {
		return playing.get(key.toString());
	}

	public int getKind() {
		return 0;
	}

	public void delete() {
		pool.release(this);
	}

	public synchronized void recycle() {
		playing.clear();
		masterVolume = 1.0f;
		super.recycle();
	}
}
