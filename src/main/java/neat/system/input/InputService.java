package neat.system.input;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import neat.crypt.ObjectIterator;
import neat.crypt.ObjectList;

/**
 * The program's input dispatch point. The window's key and mouse events are
 * put here as pooled events (PooledKeyEvent for a pressed key,
 * PooledMouseEvent for a moved, dragged or pressed mouse, with its buttons);
 * once a frame dispatch() hands each one to the listening screens, in the
 * order they came, and gives it back to its pool.
 */
public class InputService implements RenderFactory {

	/** the key the engine serves it under (getService) */
	public static final Object ID = InputService.class;

	private final ObjectList listeners = ObjectList.obtain();
	private final ObjectList pending = ObjectList.obtain();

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

	/** Takes an AWT event of the window; the kinds that have no pooled event are left out. */
	public void put(Object value) {
		AWTEvent event = (AWTEvent) value;
		switch (event.getID()) {
		case KeyEvent.KEY_PRESSED:
			pending.add(PooledKeyEvent.obtain((KeyEvent) event));
			break;
		case MouseEvent.MOUSE_PRESSED:
		case MouseEvent.MOUSE_MOVED:
		case MouseEvent.MOUSE_DRAGGED:
			pending.add(PooledMouseEvent.obtain((MouseEvent) event));
			break;
		}
	}

	/** Hands the events put since the last call to every listener, then gives them back. */
	public void dispatch() {
		while (!pending.isEmpty()) {
			Object event = pending.removeAt(0);
			ObjectIterator i = listeners.iterator();
			while (i.hasNext()) {
				Slot listener = (Slot) i.next();
				if (event instanceof PooledKeyEvent) {
					listener.receiveEvent((PooledKeyEvent) event);
				} else {
					listener.receiveEvent((PooledMouseEvent) event);
				}
			}
			i.delete();
			if (event instanceof PooledKeyEvent) {
				((PooledKeyEvent) event).delete();
			} else {
				((PooledMouseEvent) event).delete();
			}
		}
	}
}
