package neat.system;

/**
 * A part of the running program that hands out the services registered
 * with it, each under its owner token.
 */
public interface Engine {

	/** @return the service registered under token, or null */
	public Engine getService(Object token);
}
