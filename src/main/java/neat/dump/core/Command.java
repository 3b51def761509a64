package neat.dump.core;

import neat.crypt.dump.Shadow;

/**
 * A record that describes a part of the program (a page element, a scene
 * node, a step): the program makes the part from it.
 */
public abstract class Command extends Shadow {
}
