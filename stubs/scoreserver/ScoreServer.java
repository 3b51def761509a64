package scoreserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the game's score server, which is not part of this program.
 * It listens on loopback only and keeps the tables from the scores it is
 * sent: a POST to /cache/write with the line "table,value,score,name"
 * enters the score (the ten highest are kept, highest first); a GET of
 * /cache/read?table answers with that table's lines.
 */
public class ScoreServer {

	private static final int SIZE = 10;

	private final HttpServer server;
	private final Map<String, List<String[]>> tables = new HashMap<String, List<String[]>>();

	public ScoreServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/cache/write", this::write);
		server.createContext("/cache/read", this::read);
		server.start();
	}

	/** @return the address to set as the game's score server (Application.remoteEndpoint) */
	public String endpoint() {
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private void write(HttpExchange exchange) throws IOException {
		String[] entry = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim().split(",", 4);
		long score;
		try {
			score = Long.parseLong(entry[2]);
		} catch (RuntimeException e) {
			answer(exchange, 400, "");
			return;
		}
		synchronized (tables) {
			List<String[]> table = tables.computeIfAbsent(entry[0], name -> new ArrayList<String[]>());
			int i = 0;
			while (i < table.size() && score < Long.parseLong(table.get(i)[2])) {
				i++;
			}
			table.add(i, entry);
			while (table.size() > SIZE) {
				table.remove(SIZE);
			}
		}
		answer(exchange, 200, "");
	}

	private void read(HttpExchange exchange) throws IOException {
		String name = URLDecoder.decode(String.valueOf(exchange.getRequestURI().getRawQuery()), "UTF-8");
		StringBuilder text = new StringBuilder(name).append('\n');
		synchronized (tables) {
			for (String[] entry : tables.getOrDefault(name, new ArrayList<String[]>())) {
				text.append(String.join(",", entry)).append('\n');
			}
		}
		answer(exchange, 200, text.toString());
	}

	private static void answer(HttpExchange exchange, int status, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
