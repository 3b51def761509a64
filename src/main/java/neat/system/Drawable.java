package neat.system;

/**
 * A resource that draws something on the screen.
 */
public interface Drawable {
}
