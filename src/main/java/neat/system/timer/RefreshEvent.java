package neat.system.timer;

/**
 * Tells the screens that a frame is due: they move on and draw.
 */
public class RefreshEvent {

	/** milliseconds since the last refresh */
	public int elapsed;

	public RefreshEvent(int elapsed) {
		this.elapsed = elapsed;
	}
}
