package neat.system.graphics.renderer;

/**
 * A renderer that draws in layers.
 */
public interface Layered {
}
