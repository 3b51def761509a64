package neat.system.input;

import neat.crypt.ByteSource;
import neat.system.Engine;

/**
 * The sound device, a service of the program registered under ownerToken.
 */
public interface InputDevice extends Engine {

	/**
	 * The interface's own class object, so every user registers and finds the device under the
	 * same token.
	 */
	public static final Object ownerToken = InputDevice.class;

	/** @return the entry stored under key (mode: the kind asked for, -1 any), or null */
	public Object find(ByteSource key, int mode);
}
