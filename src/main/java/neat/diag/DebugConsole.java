package neat.diag;

/**
 * The debug log: messages go to the standard error stream.
 */
public class DebugConsole {

	public static void log(String message) {
		System.err.println(message);
	}

	public static void warn(String message) {
		System.err.println("WARNING: " + message);
	}
}
