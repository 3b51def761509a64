package app.scene2;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import neat.crypt.ByteSource;
import neat.crypt.ServerSession;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * Sends a scene's messages, one at a time, on its own thread to the message
 * server whose URL the system property neat.messages gives, and keeps the
 * server's answer until it is taken. Without that setting no message can be
 * sent.
 */
public class SceneQueue implements Poolable, Runnable {

	private static ObjectPool pool = new ObjectPool(SceneQueue.class);

	private ServerSession session = null;
	private volatile boolean running = false;
	private volatile boolean busy = false;
	private volatile boolean hasResult = false;
	/**
	 * recycle() raises this; a run() begun under an older value returns instead of handing its
	 * answer to the queue's next user.
	 */
	private volatile int generation = 0;
	private String request = null;
	private ByteSource result = null;
	private ByteSource taken = null;

	public static SceneQueue obtain() {
		return (SceneQueue) pool.obtain();
	}

	public void start() {
		session = ServerSession.create(ByteSource.of("messages"));
		session.init();
		running = true;
		session.start(this);
	}

	/**
	 * Sends the message (key, value) about localResource; onMatch asks the
	 * server to answer only when the value matches.
	 *
	 * @return false if the queue is still busy or there is no server
	 */
	public synchronized boolean send(ByteSource key, int value, ByteSource localResource, boolean onMatch) {
		String server = System.getProperty("neat.messages");
		if (busy || server == null) {
			return false;
		}
		// busy stays true until run() stores the answer, so any send() before then is refused.
		request = server + "?key=" + encode(key) + "&value=" + value + "&resource=" + encode(localResource) + "&match=" + onMatch;
		busy = true;
		hasResult = false;
		// Wakes run(), which waits on this queue while no request is pending.
		notifyAll();
		return true;
	}

	private static String encode(ByteSource text) {
		return text == null ? "" : URLEncoder.encode(text.toString(), StandardCharsets.UTF_8);
	}

	public boolean isBusy() {
		return busy;
	}

	public boolean hasResult() {
		return hasResult;
	}

	/** @return the server's answer (null if it gave none); it stays the queue's */
	public synchronized ByteSource takeResult() {
		hasResult = false;
		if (taken != null) {
			taken.delete();
		}
		taken = result;
		result = null;
		return taken;
	}

	public void run() {
		int gen;
		synchronized (this) {
			// The generation is read once; every later check compares against this value.
			gen = generation;
		}
		while (running && gen == generation) {
			String url;
			synchronized (this) {
				while (running && gen == generation && request == null) {
					try {
						wait();
					} catch (InterruptedException e) {
						// An interrupt ends the loop: running is false when the wait loop exits.
						running = false;
					}
				}
				if (gen != generation) {
					return;
				}
				url = request;
				request = null;
			}
			// Reached when woken without a request (queue stopped); the loop condition then ends
			// the thread.
			if (url == null) {
				continue;
			}
			ByteSource answer = post(url);
			synchronized (this) {
				// The queue was recycled while the request was out: the answer is deleted rather
				// than stored.
				if (gen != generation) {
					if (answer != null) {
						answer.delete();
					}
					return;
				}
				result = answer;
				hasResult = true;
				// busy is also cleared when post() failed, so hasResult() can be true with a null
				// answer.
				busy = false;
			}
		}
	}

	/** @return the body the server answers with, or null on a failure */
	private static ByteSource post(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			// Each step gives up after 5 s and the answer is then null.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				in.transferTo(body);
			}
			return ByteSource.of(body.toString(StandardCharsets.UTF_8));
		} catch (java.io.IOException e) {
			return null;
		}
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
	}

	public synchronized void recycle() {
		running = false;
		// Raised under the lock, so run() sees it at its next check and stops.
		generation++;
		notifyAll();
		if (session != null) {
			session.delete();
			session = null;
		}
		if (result != null) {
			result.delete();
			result = null;
		}
		if (taken != null) {
			taken.delete();
			taken = null;
		}
		busy = hasResult = false;
		request = null;
	}
}
