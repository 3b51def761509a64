package core.api;

import neat.system.input.PooledKeyEvent;
import neat.system.input.PooledKeyEventB;
import neat.system.input.PooledMouseEventC;
import neat.system.input.PooledMouseEventD;

/**
 * A part of the program that is pressed: the game manager hands it each
 * pointer press and release and each key press and release. Each returns
 * true if it used the event.
 */
public interface Touchable {

	public boolean onPointerDown(PooledMouseEventC event);

	public boolean onPointerUp(PooledMouseEventD event);

	public boolean onKeyDown(PooledKeyEvent event);

	public boolean onKeyUp(PooledKeyEventB event);
}
