package engine.component;

import neat.system.input.PooledKeyEvent;
import neat.system.input.PooledKeyEventB;
import neat.system.input.PooledMouseEventB;
import neat.system.input.PooledMouseEventC;

/**
 * A part of the program that takes the window's input: the game manager
 * hands it each pressed key, released key (a command), pressed button (a
 * pointer event) and drag. Each returns true if it used the event.
 */
public interface InputHandler {

	public boolean onKeyEvent(PooledKeyEvent event);

	public boolean onPointerEvent(PooledMouseEventC event);

	public boolean onCommandEvent(PooledKeyEventB event);

	public boolean onDragEvent(PooledMouseEventB event);
}
