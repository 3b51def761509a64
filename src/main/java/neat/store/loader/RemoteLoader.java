package neat.store.loader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import neat.crypt.ByteSource;
import neat.crypt.ObjectMap;
import neat.crypt.ReportBuilder;
import neat.crypt.ServerSession;
import neat.store.DataBlock;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * The score tables of the game's score server. getBlock() reads a table
 * (GET endpoint+readPath?table), request() sends a score in the background
 * (POST of its DataBlock line to endpoint+writePath); each is tried the
 * given number of times, each try waiting at most timeout milliseconds.
 */
public class RemoteLoader implements Poolable {

	private static ObjectPool pool = new ObjectPool(RemoteLoader.class);

	private String readUrl;
	private String writeUrl;
	private int readTries;
	private int writeTries;
	private int timeout;
	private volatile boolean running;
	private ServerSession sender = null;

	public static RemoteLoader create(ByteSource endpoint, ByteSource readPath, int readTries,
			ByteSource writePath, int writeTries, int timeout) {
		RemoteLoader loader = (RemoteLoader) pool.obtain();
		loader.readUrl = endpoint.toString() + readPath;
		loader.writeUrl = endpoint.toString() + writePath;
		loader.readTries = readTries;
		loader.writeTries = writeTries;
		loader.timeout = timeout;
		return loader;
	}

	/** @return the server's table of that name, or null if the server does not answer */
	public DataBlock getBlock(ByteSource key) {
		String text;
		try {
			text = send(readUrl + '?' + URLEncoder.encode(key.toString(), "UTF-8"), null, readTries);
		} catch (IOException e) {
			return null;
		}
		if (text == null) {
			return null;
		}
		ObjectMap tables = ObjectMap.obtain();
		ByteSource lines = ByteSource.of(text);
		DataBlock.readTables(lines, tables);
		lines.delete();
		DataBlock block = (DataBlock) tables.get(key);
		if (block != null) {
			tables.remove(key);
		} else {
			block = DataBlock.obtain();
		}
		tables.clearAll();
		tables.delete();
		return block;
	}

	/**
	 * Sends score time, sent with value by the player named key, for the
	 * table named owner. @return false if a score is still being sent
	 */
	public boolean request(ByteSource owner, ByteSource value, long time, ByteSource key) {
		if (running) {
			return false;
		}
		ReportBuilder line = ReportBuilder.create();
		line.append(owner).append(',').append(value).append(',').append(time).append(',').append(key);
		final String body = line.build().toString();
		running = true;
		if (sender == null) {
			sender = ServerSession.create(ByteSource.of("scores"));
			sender.init();
		}
		sender.start(new Runnable() {
			public void run() {
				try {
					send(writeUrl, body, writeTries);
				} catch (IOException e) {
					// the score is lost, as with any server that does not answer
				}
				running = false;
			}
		});
		return true;
	}

	public boolean isRunning() {
		return running;
	}

	/** @return the server's answer to a GET (body null) or POST, or null if it answers no 200 */
	private String send(String url, String body, int tries) throws IOException {
		for (int i = 1;; i++) {
			try {
				HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
				http.setConnectTimeout(timeout);
				http.setReadTimeout(timeout);
				if (body != null) {
					http.setDoOutput(true);
					OutputStream out = http.getOutputStream();
					out.write(body.getBytes(StandardCharsets.UTF_8));
					out.close();
				}
				if (http.getResponseCode() != 200) {
					return null;
				}
				InputStream in = http.getInputStream();
				ByteArrayOutputStream answer = new ByteArrayOutputStream();
				in.transferTo(answer);
				in.close();
				return answer.toString("UTF-8");
			} catch (IOException e) {
				if (i >= tries) {
					throw e;
				}
			}
		}
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		running = false;
	}

	public void recycle() {
		if (sender != null) {
			sender.delete();
			sender = null;
		}
	}
}
