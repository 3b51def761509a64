package neat.system.timer;

/**
 * Tells the screens that a frame is due: they move on and draw.
 */
public class RefreshEvent {
}
