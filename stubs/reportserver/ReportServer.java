package reportserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import neat.crashreport.CrashReporter;
import neat.crypt.PaddedCipher;

/**
 * Stand-in for the crash-report server, which is the game maker's server and
 * not part of this program. It listens on loopback only, decrypts each report
 * it receives (the POST body, or the error parameter of a GET) with the
 * reporter's cipher and key, keeps it with the token the request carried,
 * and answers with that token, or with a new one for a request that has none.
 */
public class ReportServer {

	/** One received report: its text and the token the reporter sent with it (null for none). */
	public static class Report {
		public final String text;
		public final String token;

		Report(String text, String token) {
			this.text = text;
			this.token = token;
		}
	}

	private final HttpServer server;
	private final List<Report> reports = new ArrayList<Report>();
	private int tokens = 0;

	public ReportServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext(CrashReporter.headerPrefix.toString(), this::handle);
		server.start();
	}

	/** @return the address to give the reporter (setServerUrl) */
	public URL url() throws IOException {
		return new URL("http", server.getAddress().getHostString(), server.getAddress().getPort(), "/");
	}

	/** @return the reports received so far */
	public List<Report> reports() {
		synchronized (reports) {
			return new ArrayList<Report>(reports);
		}
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String token = null;
		String sealed = read(exchange.getRequestBody());
		String query = exchange.getRequestURI().getRawQuery();
		for (String field : query == null ? new String[0] : query.split("&")) {
			int at = field.indexOf('=');
			String name = at < 0 ? field : field.substring(0, at);
			String value = at < 0 ? "" : URLDecoder.decode(field.substring(at + 1), "UTF-8");
			if (name.equals(CrashReporter.keyName.toString())) {
				token = value;
			} else if (name.equals(CrashReporter.typeTag.toString())) {
				sealed = value;
			}
		}
		String text = decrypt(sealed);
		synchronized (reports) {
			reports.add(new Report(text, token));
			if (token == null) {
				token = "T" + (++tokens);
			}
		}
		byte[] answer = (CrashReporter.keyName + " " + CrashReporter.startMarker + token + CrashReporter.endMarker + "\n").getBytes("UTF-8");
		exchange.sendResponseHeaders(text == null ? 400 : 200, answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	/** @return the report, or null if it is not one the reporter's key opens */
	private static String decrypt(String hex) {
		byte[] sealed = new byte[hex.length() / 2];
		for (int i = 0; i < sealed.length; i++) {
			int high = Character.digit(hex.charAt(2 * i), 16);
			int low = Character.digit(hex.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0) {
				return null;
			}
			sealed[i] = (byte) (high * 16 + low);
		}
		PaddedCipher cipher = PaddedCipher.obtain(CrashReporter.BUFFER_SIZE);
		int length = cipher.decodeLength(sealed);
		byte[] text = new byte[Math.max(length, 0)];
		boolean opened = length >= 0 && cipher.decrypt(CrashReporter.cipherKey, sealed, text);
		cipher.delete();
		return opened ? new String(text, 0, length, StandardCharsets.ISO_8859_1) : null;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toString("UTF-8");
	}
}
