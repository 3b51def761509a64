package neat.system;

import neat.crypt.ObjectList;
import neat.system.input.InputService;
import neat.system.input.Slot;
import neat.system.timer.FrameLimiter;
import neat.system.timer.RefreshEvent;
import neat.system.timer.SystemEvent;

/**
 * A screen of the running program. open() binds it to the program's
 * services and starts it; the services it enables (the input service, the
 * frame limiter) then hand it their events until it is stopped. close()
 * stops and disposes of it.
 */
public abstract class Screen implements Poolable {

	private ServiceHost services = null;
	/** the IDs of the services this screen listens to */
	private ObjectList enabled = null;

	/** Binds the screen to the program's services and starts it. */
	public void open(ServiceHost host) {
		services = host;
		start();
	}

	/** Stops the screen and disposes of what it made. */
	public void close() {
		stop();
		dispose();
		services = null;
	}

	/** @return the service the program runs under id, or null */
	public Object getService(Object id) {
		return services == null ? null : services.getKind(id);
	}

	/** Lets the service of that id hand its events to this screen until it stops. */
	protected void enableService(Object id) {
		Object service = getService(id);
		if (service instanceof InputService) {
			((InputService) service).addListener((Slot) this);
		} else if (service instanceof FrameLimiter) {
			((FrameLimiter) service).addListener(this);
		} else {
			return;
		}
		if (enabled.indexOf(id) < 0) {
			enabled.add(id);
		}
	}

	protected abstract void start();

	/** Takes the screen off the services it listens to. */
	protected void stop() {
		while (!enabled.isEmpty()) {
			Object service = getService(enabled.removeLast());
			if (service instanceof InputService) {
				((InputService) service).removeListener((Slot) this);
			} else if (service instanceof FrameLimiter) {
				((FrameLimiter) service).removeListener(this);
			}
		}
	}

	protected abstract void dispose();

	/** A system event of the program (FrameLimiter.post). */
	public abstract void receiveEvent(SystemEvent event);

	/** Time to draw a frame. */
	public abstract void receiveEvent(RefreshEvent event);

	public void reuse() {
		enabled = ObjectList.obtain();
	}

	public void recycle() {
		enabled.delete();
		enabled = null;
		services = null;
	}
}
