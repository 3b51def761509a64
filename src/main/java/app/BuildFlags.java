package app;

/** What this build of the program carries. */
public final class BuildFlags {

	/** the play statistics recorder is built in; Preferences.statsEnabled turns it on */
	public static final boolean STATS_ENABLED = true;

	private BuildFlags() {
	}
}
