package engine.component.data;

import neat.dump.core.Command;

/**
 * The record a scene controller is made from (its createView()) and then
 * run with.
 */
public abstract class ComponentData extends Command {
}
