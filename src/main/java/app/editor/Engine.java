package app.editor;

import app.game.SoundDevice;
import app.scene.SceneView;
import neat.crypt.ByteSource;
import neat.system.input.InputDevice;

/**
 * A widget listener that is told when a check box is ticked or cleared; and,
 * through its statics, the running program (app.game.Engine) as the widgets
 * reach it: the stage their layers are made on and the sound device.
 */
public interface Engine extends BodyListener {

	/** the running program's sounds */
	public static final Sounds audio = new Sounds();

	public void onSelectionChanged(CheckBox box, boolean selected);

	/** @return the stage of the running program, which makes the widgets' layers */
	static SceneView layers() {
		return app.game.Engine.getInstance().getStage();
	}

	/** Plays and stops sounds, once each, on the running program's sound device. */
	public static final class Sounds {

		private static SoundDevice device() {
			app.game.Engine engine = app.game.Engine.getInstance();
			return engine == null ? null : (SoundDevice) engine.getService(InputDevice.ownerToken);
		}

		public void play(ByteSource sound) {
			SoundDevice device = device();
			if (device != null) {
				device.play(sound, false, 1.0f, 1.0f);
			}
		}

		public void stop(ByteSource sound) {
			SoundDevice device = device();
			if (device != null) {
				device.stop(sound);
			}
		}
	}
}
