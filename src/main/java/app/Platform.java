package app;

/** What the machine the game runs on offers. */
public final class Platform {

	/** whether the sound device is open and plays */
	public static boolean audioReady = false;

	private Platform() {
	}
}
