package app;

/** The player's choices that the game reads while it runs. */
public final class Preferences {

	/** whether play statistics are recorded (see BuildFlags.STATS_ENABLED) */
	public static boolean statsEnabled = false;

	private Preferences() {
	}
}
