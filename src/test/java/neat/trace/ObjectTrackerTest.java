/*
 * Tests ObjectTracker. track pairs an object with its holder, and checkObject throws a leak report
 * while that pair is still tracked; untracking a pair twice, or untracking null, throws a message
 * naming both. reportWithStack lists an object until checkObject clears it, and dumpTracked prints
 * what is left to System.err.
 */
package neat.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ObjectTrackerTest {

	/**
	 * Runs the action and returns the message of the RuntimeException it throws; finishing without
	 * one fails the test.
	 */
	private static String failure(Runnable action) {
		try {
			action.run();
		} catch (RuntimeException e) {
			return e.getMessage();
		}
		throw new AssertionError("no failure");
	}

	@Test
	public void reportsObjectsStillHeldAndUntrackingTwice() {
		final Object resource = "texture";
		final Object owner = "sprite";
		ObjectTracker.track(resource, owner);
		String report = failure(() -> ObjectTracker.checkObject(resource));
		assertTrue(report, report.startsWith("1 leaks found:\n\nleak #1\n  object: java.lang.String texture  held by: java.lang.String sprite  tracked at: "));

		ObjectTracker.untrack(resource, owner);
		// The pair was untracked once already, so a second untrack throws.
		assertEquals("not tracked: texture held by sprite", failure(() -> ObjectTracker.untrack(resource, owner)));
		assertEquals("cannot untrack null held by sprite", failure(() -> ObjectTracker.untrack(null, owner)));
	}

	@Test
	public void reportedObjectsAreListedUntilChecked() {
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.err is captured because the warnings and the dump are printed there; the original
		// stream is restored in finally.
		System.setErr(new PrintStream(printed, true));
		try {
			ObjectTracker.reportWithStack("kept", "loading");
			ObjectTracker.reportWithStack("freed", "loading");
			ObjectTracker.checkObject("freed");
			ObjectTracker.checkObject("never reported");
			ObjectTracker.dumpTracked();
		} finally {
			System.setErr(err);
		}
		String log = printed.toString();
		// The warning for the object never reported comes first, followed by the one object still
		// listed, with its note and stack.
		assertTrue(log, log.startsWith("WARNING: object was not reported: never reported\nWARNING: reported objects left: 1\n  #0: java.lang.String: loading\nstack:\n"));
		assertTrue(log, log.contains("end of stack"));
	}
}
