package neat.system.input;

import neat.crypt.ByteSource;

/**
 * The service that takes the program to another of its parts: navigate()
 * leaves what runs now for the part named target.
 */
public interface Navigator {

	/** the key the service is handed out under (getService) */
	public static final Object ID = Navigator.class;

	public void navigate(ByteSource target);
}
