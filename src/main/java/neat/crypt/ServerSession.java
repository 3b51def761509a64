package neat.crypt;

import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * A named thread that runs one task behind the frame loop: a pack loader,
 * the stream decoder, the crash reporter.
 */
public class ServerSession implements Poolable {

	private static ObjectPool pool = new ObjectPool(ServerSession.class);

	private String name = null;
	private boolean daemon;
	private Thread thread = null;

	public static ServerSession create(ByteSource name) {
		ServerSession session = (ServerSession) pool.obtain();
		session.name = name.toString();
		return session;
	}

	/** Makes the thread one that never keeps the program from ending. */
	public void init() {
		daemon = true;
	}

	public void start(Runnable task) {
		thread = new Thread(task, name);
		thread.setDaemon(daemon);
		thread.start();
	}

	/** Sleeps the calling thread; an interrupt only ends the sleep early. */
	public static void sleep(long milliseconds) {
		try {
			Thread.sleep(milliseconds);
		} catch (InterruptedException e) {
		}
	}

	/** Gives the session back; its thread, if it still runs, ends with its task. */
	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		daemon = false;
	}

	public void recycle() {
		name = null;
		thread = null;
	}
}
