package app.page;

import app.game.GameManager;
import app.game.SoundDevice;
import app.page.element.ShapeElement;
import neat.dump.core.Command;
import neat.geom.Fixed;
import neat.system.ObjectPool;

/**
 * A sound clip of the scene, named by its record: music, or a sound effect.
 * It plays on the program's sound device at its volume times its base
 * volume (the player's setting) and rate, while enabled.
 */
public class ShapeFactory extends PooledNode {

	private static ObjectPool pool = new ObjectPool(ShapeFactory.class);

	private boolean effect;
	private boolean looping;
	private boolean enabled;
	private boolean started;
	private boolean playing;
	private float volume;
	private float baseVolume;
	private float rate;

	public static ShapeFactory create() {
		return (ShapeFactory) pool.obtain();
	}

	/** Takes the clip's record: an outlined shape record is a sound effect. */
	protected void setDefinition(Command command) {
		effect = ((ShapeElement) command).outlined;
		super.setDefinition(command);
	}

	private SoundDevice device() {
		return (SoundDevice) GameManager.getCurrentScene().getSound();
	}

	/** Starts the clip from its start. */
	public void play() {
		started = playing = true;
		if (enabled) {
			device().play(getKey(), looping, volume * baseVolume, rate);
		}
	}

	public void stop() {
		playing = false;
		device().stop(getKey());
	}

	/** @return true while the clip plays (heard or not) */
	public boolean isPlaying() {
		return playing && (!enabled || device().isPlaying(getKey()));
	}

	/** @return true once the clip played to its end or was stopped */
	public boolean isFinished() {
		return started && !isPlaying();
	}

	/** @return true if the clip is heard when it plays */
	public boolean isAudible() {
		return enabled && baseVolume > 0.0f;
	}

	/** @return false: the clip's sound is ready once the clip is made */
	public boolean isLoading() {
		return false;
	}

	public boolean isEffect() {
		return effect;
	}

	public void setVolume(float volume) {
		this.volume = volume;
		device().set(getKey(), volume * baseVolume, rate);
	}

	public void setBaseVolume(float baseVolume) {
		this.baseVolume = baseVolume;
		setVolume(volume);
	}

	public void setRate(Fixed rate) {
		this.rate = rate.toFloat();
		setVolume(volume);
	}

	/** Lets the clip be heard or not; a clip that plays goes on unheard. */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (!enabled) {
			device().stop(getKey());
		} else if (playing) {
			device().play(getKey(), looping, volume * baseVolume, rate);
		}
	}

	public void setLooping(boolean looping) {
		this.looping = looping;
	}

	/** Marks the clip as not started yet (inactive) or started. */
	public void setActive(boolean active) {
		started = active;
	}

	/** Stops the clip and frees its sound on the device. */
	public void unload() {
		stop();
		started = false;
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		effect = false;
		looping = true;
		enabled = true;
		started = playing = false;
		volume = baseVolume = rate = 1.0f;
	}

	public void recycle() {
		if (getKey() != null && GameManager.getCurrentScene() != null) {
			stop();
		}
		super.recycle();
	}
}
