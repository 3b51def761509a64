package neat.diag;

/**
 * Settings of the diagnostics.
 */
public class Config {

	public static class Settings {

		/** true to log parse errors and check the entries that are copied */
		public static boolean enabled = false;
	}
}
