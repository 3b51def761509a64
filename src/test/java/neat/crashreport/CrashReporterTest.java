/*
 * Points the crash reporter at a local report server and checks what arrives. A thrown exception
 * must come in with system facts and no token, and a later string must carry the token the server
 * returned, "T1". A reporter with no server must refuse to start and still be deletable.
 */
package neat.crashreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import reportserver.ReportServer;

public class CrashReporterTest {

	/**
	 * Polls every 25 ms, at most 200 times (about 5 s), until count reports have arrived. It
	 * returns whatever is there, so a short list makes the size assertion fail rather than hang.
	 */
	private static List<ReportServer.Report> waitFor(ReportServer server, int count) throws InterruptedException {
		for (int wait = 0; server.reports().size() < count && wait < 200; wait++) {
			Thread.sleep(25);
		}
		return server.reports();
	}

	@Test
	public void reportsGoEncryptedToTheServerAndItsTokenComesBack() throws Exception {
		ReportServer server = new ReportServer();
		CrashReporter reporter = CrashReporter.getInstance();
		reporter.setServerUrl(server.url());
		assertTrue(reporter.start("tests"));
		reporter.reportThrowable(new IllegalStateException("boom"));
		List<ReportServer.Report> reports = waitFor(server, 1);
		assertEquals(1, reports.size());
		String first = reports.get(0).text;
		assertTrue(first, first.contains("IllegalStateException: boom"));
		assertTrue("with the system facts", first.contains("os: ") && first.contains("free memory: ")
				&& first.contains("pooled objects: ") && first.contains("server: " + server.url()));
		// The first report goes out before the server has given any token.
		assertNull(reports.get(0).token);

		reporter.sendString("later");
		reports = waitFor(server, 2);
		assertTrue(reports.get(1).text.contains("message: later"));
		assertEquals("the token the server gave", "T1", reports.get(1).token);
		// Stopping the reporter before the server keeps it from sending to a closed server.
		reporter.requestStop();
		server.stop();
	}

	@Test
	public void reporterWithoutServerDoesNotStartAndCanBeGivenBack() {
		CrashReporter reporter = CrashReporter.getInstance();
		// With no server URL, start returns false.
		assertFalse(reporter.start(null));
		reporter.delete();
	}
}
