package app.page;

import neat.crypt.ByteSource;

/**
 * The settings of the game-state session: whether registration codes are
 * checked, whether the session and its local and remote score tables are
 * on, and the address of the score server.
 */
public class Application {

	/** registration codes are checked (by neat.crypt.CodeChecker) */
	public static final boolean zonesEnabled = true;

	public static boolean sessionEnabled = true;
	public static boolean localCacheEnabled = true;
	public static boolean remoteCacheEnabled = true;

	/** the score server, from the system property neat.scores; it points at this machine */
	public static ByteSource remoteEndpoint = ByteSource.of(System.getProperty("neat.scores", "http://127.0.0.1:8040/"));
}
