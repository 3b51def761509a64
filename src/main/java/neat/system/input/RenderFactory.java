package neat.system.input;

/**
 * The source of a screen's input, as a screen (Slot) polls it: the engine's
 * InputService.
 */
public interface RenderFactory {
}
