package neat.system.input;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import neat.crypt.ObjectIterator;
import neat.crypt.ObjectList;
import neat.system.event.BaseEvent;

/**
 * The program's input dispatch point. The window's key and mouse events are
 * put here as pooled events, one class a kind (see put); once a frame
 * dispatch() hands each one to the listening screens, in the order they
 * came, and gives it back to its pool.
 */
public class InputService implements RenderFactory {

	/** the key the engine serves it under (getService) */
	public static final Object ID = InputService.class;

	/**
	 * The listeners in the order they were added, each held once.
	 */
	private final ObjectList listeners = ObjectList.obtain();
	private final ObjectList pending = ObjectList.obtain();
	/** the least time between two dispatches, in milliseconds */
	private int pollDelay = 0;
	/**
	 * -1 until the first dispatch, so the first call always dispatches, whatever the delay.
	 */
	private long lastPoll = -1;

	/** Sets the least time, in milliseconds, between two dispatches; the events wait meanwhile. */
	public void setPollDelay(int milliseconds) {
		pollDelay = milliseconds;
	}

	public void addListener(Slot listener) {
		if (!hasListener(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(Slot listener) {
		listeners.remove(listener);
	}

	public boolean hasListener(Slot listener) {
		return listeners.indexOf(listener) >= 0;
	}

	/**
	 * Takes an AWT event of the window as the pooled event of its kind: a
	 * pressed key is a PooledKeyEvent and a released one a PooledKeyEventB; a
	 * moved mouse is a PooledMouseEvent, a dragged one a PooledMouseEventB, a
	 * pressed button a PooledMouseEventC and a released one a
	 * PooledMouseEventD. Other kinds are left out.
	 */
	public void put(Object value) {
		// A value that is not an AWTEvent throws ClassCastException here.
		AWTEvent event = (AWTEvent) value;
		// Kinds without a case here, such as KEY_TYPED or MOUSE_CLICKED, fall through and nothing
		// is queued.
		switch (event.getID()) {
		case KeyEvent.KEY_PRESSED:
			pending.add(PooledKeyEvent.obtain((KeyEvent) event));
			break;
		case KeyEvent.KEY_RELEASED:
			pending.add(PooledKeyEventB.obtain((KeyEvent) event));
			break;
		case MouseEvent.MOUSE_MOVED:
			pending.add(PooledMouseEvent.obtain((MouseEvent) event));
			break;
		case MouseEvent.MOUSE_DRAGGED:
			pending.add(PooledMouseEventB.obtain((MouseEvent) event));
			break;
		case MouseEvent.MOUSE_PRESSED:
			pending.add(PooledMouseEventC.obtain((MouseEvent) event));
			break;
		case MouseEvent.MOUSE_RELEASED:
			pending.add(PooledMouseEventD.obtain((MouseEvent) event));
			break;
		}
	}

	/**
	 * Hands the events put since the last dispatch to every listener, then
	 * gives them back; does nothing until the poll delay has passed since the
	 * last dispatch.
	 */
	public void dispatch() {
		long now = System.currentTimeMillis();
		// If the clock goes back, now - lastPoll is negative, so dispatching waits until the clock
		// catches up, even with a delay of 0.
		if (lastPoll >= 0 && now - lastPoll < pollDelay) {
			return;
		}
		lastPoll = now;
		// pending is checked on each turn, so an event put by a listener during dispatch goes out
		// in this same dispatch.
		while (!pending.isEmpty()) {
			// The oldest event is taken first, so the listeners see the events in the order they
			// were put.
			BaseEvent event = (BaseEvent) pending.removeAt(0);
			ObjectIterator i = listeners.iterator();
			while (i.hasNext()) {
				send((Slot) i.next(), event);
			}
			i.delete();
			// This runs only after every listener has had the event. The event goes back to its
			// pool here, so listeners must not keep it.
			release(event);
		}
	}

	/**
	 * The overload is picked by the event's class. The last branch takes any other BaseEvent as a
	 * PooledMouseEventD, which holds because put queues only these six kinds.
	 */
	private static void send(Slot listener, BaseEvent event) {
		if (event instanceof PooledKeyEvent) {
			listener.receiveEvent((PooledKeyEvent) event);
		} else if (event instanceof PooledKeyEventB) {
			listener.receiveEvent((PooledKeyEventB) event);
		} else if (event instanceof PooledMouseEvent) {
			listener.receiveEvent((PooledMouseEvent) event);
		} else if (event instanceof PooledMouseEventB) {
			listener.receiveEvent((PooledMouseEventB) event);
		} else if (event instanceof PooledMouseEventC) {
			listener.receiveEvent((PooledMouseEventC) event);
		} else {
			listener.receiveEvent((PooledMouseEventD) event);
		}
	}

	/**
	 * This uses the same class order as send, so each kind goes back to its own pool.
	 */
	private static void release(BaseEvent event) {
		if (event instanceof PooledKeyEvent) {
			((PooledKeyEvent) event).delete();
		} else if (event instanceof PooledKeyEventB) {
			((PooledKeyEventB) event).delete();
		} else if (event instanceof PooledMouseEvent) {
			((PooledMouseEvent) event).delete();
		} else if (event instanceof PooledMouseEventB) {
			((PooledMouseEventB) event).delete();
		} else if (event instanceof PooledMouseEventC) {
			((PooledMouseEventC) event).delete();
		} else {
			((PooledMouseEventD) event).delete();
		}
	}
}
