package neat.system.timer;

/**
 * An event of the program as a whole (the window shown, hidden or closing),
 * handed to the screens by the frame limiter.
 */
public class SystemEvent {

	/** the kind of event: the window event's ID */
	public long code;

	/**
	 * The code is kept as given; post passes its code straight through.
	 */
	public SystemEvent(long code) {
		this.code = code;
	}
}
