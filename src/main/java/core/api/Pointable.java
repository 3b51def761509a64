package core.api;

import neat.system.input.PooledMouseEvent;
import neat.system.input.PooledMouseEventB;

/**
 * A part of the program that follows the pointer: the game manager hands it
 * each move and drag. Each returns true if it used the event.
 */
public interface Pointable {

	public boolean onPointerMove(PooledMouseEvent event);

	public boolean onPointerDrag(PooledMouseEventB event);
}
