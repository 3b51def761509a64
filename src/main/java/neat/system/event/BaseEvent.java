package neat.system.event;

/**
 * Base of the pooled events that the program hands to its screens: the key
 * and mouse events of neat.system.input.
 */
public abstract class BaseEvent {
}
