package app.game;

/**
 * The game's trace switches, off unless a developer turns them on: verbose
 * traces the board's state each turn (with GameView.debug), loggingOn
 * restarts and closes the stats frames (with GameView.statsOn).
 */
public class Logger {

	public static boolean verbose = false;

	public static boolean loggingOn = false;
}
