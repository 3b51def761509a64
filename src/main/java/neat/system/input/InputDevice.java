package neat.system.input;

import neat.system.Engine;

/**
 * The sound device, a service of the program registered under ownerToken.
 */
public interface InputDevice extends Engine {

	public static final Object ownerToken = InputDevice.class;
}
