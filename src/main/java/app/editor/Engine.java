package app.editor;

import app.effect2.Board;
import app.game.GameView;
import app.game.SoundDevice;
import app.scene.SceneView;
import neat.crypt.ByteSource;
import neat.system.input.InputDevice;

/**
 * A widget listener that is told when a check box is ticked or cleared; and,
 * through its statics, the running program (app.game.Engine) as the screens
 * and widgets reach it: its UI scene, the game, the stage their layers are
 * made on and the sound device.
 */
public interface Engine extends BodyListener {

	/** the running program's sounds */
	public static final Sounds audio = new Sounds();

	public void onSelectionChanged(CheckBox box, boolean selected);

	/** @return the running program */
	static app.game.Engine getInstance() {
		return app.game.Engine.getInstance();
	}

	/** @return the UI scene of the running program */
	static Config getUI() {
		return getInstance().getUI();
	}

	static Board getBoard() {
		return getUI().getBoard();
	}

	static GameView getGameView() {
		return getUI().getGameView();
	}

	/** @return the player's list of names (its selected entry) */
	static GameView getPlayer() {
		return getGameView();
	}

	/** @return the game's mode flags */
	static GameView getModeManager() {
		return getGameView();
	}

	static Item getScreen(Class type) {
		return getUI().findSlotOf(type);
	}

	/** Shows the dialog of the UI scene. @return it, or null if the scene has none */
	static Dialog getDialog() {
		Config ui = getUI();
		ui.showDialog();
		return (Dialog) ui.findSlotOf(Dialog.class);
	}

	/** Shows the view with a text field of the UI scene. @return it if it is a picker, else null */
	static Picker getPicker() {
		FieldView view = getUI().showFieldView();
		return view instanceof Picker ? (Picker) view : null;
	}

	/** @return the stage of the running program, which makes the widgets' layers */
	static SceneView layers() {
		return getInstance().getStage();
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
