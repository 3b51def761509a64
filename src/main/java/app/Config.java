package app;

/** Settings of the game's play. */
public final class Config {

	/** whether the music follows the board's adaptive play rate (when the sound device is ready) */
	public static boolean rateSync = false;

	private Config() {
	}
}
