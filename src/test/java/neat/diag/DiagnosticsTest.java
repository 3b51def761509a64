/*
 * Tests the Diagnostics helpers: parsing a query string into an ObjectMap of decoded values,
 * copying entries under a type check that throws only while Config.Settings.enabled is set, e-mail
 * syntax checks, digit grouping, duration and memory formatting, a one-line request description,
 * and the leak report for pooled objects taken after trackObjects.
 */
package neat.diag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import neat.crypt.ByteSource;
import neat.crypt.ObjectMap;

public class DiagnosticsTest {

	/**
	 * Looks a key up by its text and returns the value's text, or null when the key is absent.
	 */
	private static String value(ObjectMap map, String key) {
		Object value = map.get(ByteSource.of(key));
		return value == null ? null : value.toString();
	}

	@Test
	public void parsesQueryParameters() {
		ObjectMap params = Diagnostics.parseParams(ByteSource.of("level=3&name=Jo+Doe%21&flag"));
		assertEquals(3, params.size());
		assertEquals("3", value(params, "level"));
		assertEquals("Jo Doe!", value(params, "name"));
		assertEquals("", value(params, "flag"));
		// A leading empty name gives null, and so does a field without = ahead of one with a
		// value, whereas a trailing flag is kept with an empty value.
		assertNull(Diagnostics.parseParams(ByteSource.of("=3")));
		assertNull(Diagnostics.parseParams(ByteSource.of("a&b=1")));

		// A String key with a ByteSource value is the wrong pair of types; with checks off,
		// copyEntries leaves it out and returns 3 entries.
		params.put("not text", ByteSource.of("x"));
		assertEquals(3, Diagnostics.copyEntries(params).size());
		// With the setting on, the same entry throws an error naming both types; finally turns the
		// setting off again so other tests see the default.
		Config.Settings.enabled = true;
		try {
			Diagnostics.copyEntries(params);
			throw new AssertionError();
		} catch (RuntimeException e) {
			assertEquals("bad entry types: key java.lang.String, value neat.crypt.ByteSource", e.getMessage());
		} finally {
			Config.Settings.enabled = false;
		}
	}

	@Test
	public void checksEmailAddresses() {
		for (String good : new String[] { "jo.doe@example.com", "a+b@x-y.org" }) {
			assertTrue(good, Diagnostics.isValidEmail(ByteSource.of(good)));
		}
		// The refused forms cover a domain without a dot, an empty local part, two @ signs, a
		// space, doubled dots, a dot beside @ and a trailing dot.
		for (String bad : new String[] { "jo@example", "@x.com", "a@b@c.com", "a b@x.com", "a..b@x.com",
				"a.@x.com", "a@.x.com", "abcd.e@xy", "a@x.com." }) {
			assertFalse(bad, Diagnostics.isValidEmail(ByteSource.of(bad)));
		}
	}

	@Test
	public void formatsDigitsAndDurations() {
		assertEquals("1,234,567", Diagnostics.formatDigits(1234567));
		// 1005 shows that an inner group is zero-padded to three digits.
		assertEquals("1,005", Diagnostics.formatDigits(1005));
		assertEquals("7", Diagnostics.formatDigits(7));
		// 3723004 ms is 1 h, 2 min, 3 s and 4 ms; -1500 ms keeps the sign in front of the
		// formatted 1.5 s.
		assertEquals("1:02:03.004", Diagnostics.formatDuration(3723004).toString());
		assertEquals("-0:00:01.500", Diagnostics.formatDuration(-1500).toString());
		assertTrue(Diagnostics.memoryReport().matches("memory used: [0-9,]+, pool used: [0-9,]+, pool free: [0-9,]+"));
	}

	@Test
	public void describesARequest() {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/scores/add");
		request.setRemoteAddr("10.1.2.3");
		assertEquals("10.1.2.3 POST /scores/add", Diagnostics.describeRequest(request));
		// A null request gives an empty string rather than an exception.
		assertEquals("", Diagnostics.describeRequest(null));
	}

	@Test
	public void reportsPooledObjectsTakenSinceTracking() {
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.err is captured here because the leak report is printed there; the original
		// stream is restored in finally.
		System.setErr(new PrintStream(printed, true));
		ByteSource kept;
		try {
			Diagnostics.trackObjects();
			kept = ByteSource.of("still in use");
			Diagnostics.reportLeaks();
		} finally {
			System.setErr(err);
		}
		// The report lists the ByteSource taken after trackObjects that is still held, followed by
		// its text.
		assertTrue(printed.toString(), printed.toString().contains(": leaked neat.crypt.ByteSource @"));
		assertTrue(printed.toString(), printed.toString().contains(" still in use\n"));
		kept.delete();
	}
}
