package neat.system.timer;

import neat.crypt.ObjectList;
import neat.system.Screen;

/**
 * The program's frame clock: tick() is called each turn of the frame loop
 * and hands the listening screens a RefreshEvent once the frame delay has
 * passed since the last one; post() hands them a SystemEvent.
 */
public class FrameLimiter {

	/** the key the program serves it under */
	public static final Object ID = FrameLimiter.class;

	private final ObjectList listeners = ObjectList.obtain();
	private int frameDelay = 0;
	/**
	 * -1 until the first tick, so the first tick always refreshes.
	 */
	private long last = -1;

	/** Sets the least time, in milliseconds, between two refreshes. */
	public void setFrameDelay(int milliseconds) {
		frameDelay = milliseconds;
	}

	public int getFrameDelay() {
		return frameDelay;
	}

	public void addListener(Screen screen) {
		if (!listeners.contains(screen)) {
			listeners.add(screen);
		}
	}

	public void removeListener(Screen screen) {
		listeners.remove(screen);
	}

	/** Refreshes the screens if the frame delay has passed. @return true if it did */
	public boolean tick(long now) {
		// If now is earlier than last, now - last is negative and the tick waits, even with a
		// delay of 0.
		if (last >= 0 && now - last < frameDelay) {
			return false;
		}
		// One event is shared by all the screens of this tick.
		RefreshEvent event = new RefreshEvent();
		last = now;
		// size() is read on each turn, so a screen added while the event is handed out is reached
		// in the same pass.
		for (int i = 0; i < listeners.size(); i++) {
			((Screen) listeners.get(i)).receiveEvent(event);
		}
		return true;
	}

	/** Hands each screen a system event of that code. */
	public void post(long code) {
		SystemEvent event = new SystemEvent(code);
		for (int i = 0; i < listeners.size(); i++) {
			((Screen) listeners.get(i)).receiveEvent(event);
		}
	}
}
