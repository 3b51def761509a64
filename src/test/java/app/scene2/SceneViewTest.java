/*
 * Tests the trial timer, the image cache, the message queue, tree loading and message polling of
 * SceneView, each through a fresh context from a 40x30 headless scene. The setup deletes the
 * settings store, so every test starts with no stored time. Time left is written straight into the
 * renderer's settings in the encoded form produced by stored(), and each new context reads it back
 * as if the program had started again.
 */
package app.scene2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import app.game.Engine;
import neat.crypt.ByteSource;
import neat.crypt.PacketCodec;
import neat.crypt.ServerSession;
import neat.crypt.dump.DumpList;
import neat.crypt.dump.Handle;
import app.scene.HeadlessScene;
import neat.system.graphics.renderer.RenderFactory;
import neat.system.graphics.renderer.RenderHandle;
import neat.system.graphics.renderer.SceneRenderer;

public class SceneViewTest {

	private HeadlessScene headless;
	private SceneRenderer renderer;

	@Before
	public void start() throws Exception {
		headless = new HeadlessScene(40, 30);
		// Removing the stored settings makes the first new context start from the full default
		// time.
		headless.settings.delete();
		renderer = headless.backEnd;
	}

	@After
	public void stop() {
		headless.delete();
	}

	/** The form the scene stores the time left in (hundredths of a second). */
	private static ByteSource stored(long ticks) {
		// Encodes ticks: check is ticks mod 139, and offset is the sum of four terms that start at
		// check + 212 and are each 73 times the one before. The result is (ticks + offset) * 139 +
		// check.
		long check = ticks % 139, offset = 0, delta = check + 73 + 139;
		for (int i = 0; i < 4; i++) {
			offset += delta;
			delta *= 73;
		}
		return PacketCodec.fromLong((ticks + offset) * 139 + check);
	}

	@Test
	public void trialTimerCountsDownAndKeepsItsTimeBetweenStarts() throws Exception {
		assertTrue(SceneView.demoMode);
		// With nothing stored, a new context starts at 60 minutes and writes that time to the
		// settings file.
		assertEquals(60, headless.newContext().getMinutesLeft());
		assertTrue("the time left is stored", headless.settings.isFile());

		ByteSource key = ByteSource.of(SceneView.timerKeyName);
		// 150 * 100 hundredths is 150 seconds, two and a half minutes, which a new context reports
		// as 3.
		renderer.writeSetting(key, stored(150 * 100));
		assertEquals("a new start goes on from the time stored", 3, headless.newContext().getMinutesLeft());

		// Five hundredths is 50 ms, so the 100 ms sleep below is enough for the timer to run out.
		renderer.writeSetting(key, stored(5));
		SceneView last = headless.newContext();
		assertTrue(last.isTimeLeft());
		Thread.sleep(100);
		assertFalse("the time ran out", last.isTimeLeft());
		assertFalse("and stays out at the next start", headless.newContext().isTimeLeft());

		// Adding 1 to the encoded number leaves its low part out of step with the ticks it
		// carries, and the test expects such a value to read as no time at all.
		renderer.writeSetting(key, PacketCodec.fromLong(PacketCodec.toLong(stored(150 * 100)) + 1));
		assertEquals("a changed value leaves no time", 0, headless.newContext().getMinutesLeft());
	}

	@Test(timeout = 60000)
	public void programEndsByItselfWhenTheTrialTimeIsUsedUp() {
		// 200 hundredths is two seconds; the check at the end allows 10 ms of slack for timer
		// granularity.
		renderer.writeSetting(ByteSource.of(SceneView.timerKeyName), stored(200));
		long start = System.currentTimeMillis();
		new Engine().run(1);
		assertTrue("it ran for its two seconds", System.currentTimeMillis() - start >= 1990);
		assertFalse("and kept no time left", headless.newContext().isTimeLeft());
	}

	@Test
	public void missingArtIsABlankPlaceholderLoadedOnce() {
		SceneView scene = headless.newContext();
		ByteSource path = ByteSource.of("art/none");
		// A path with no art behind it still returns a handle, sized to the placeholder.
		RenderHandle first = scene.getHandle(path, null, -1, true);
		assertEquals(RenderFactory.PLACEHOLDER_SIZE, first.getWidth());
		assertSame("the cache keeps the image", first, scene.getHandle(path, null, -1, true));
	}

	@Test
	public void aSceneThatSentNoMessageHasNoneToTake() {
		SceneView scene = headless.newContext();
		assertFalse(scene.hasMessages());
		assertFalse(scene.hasPending());
		assertNull(scene.takeMessage());
	}

	@Test
	public void aTreeEntryThatNamesNoRecordIsPassedOver() {
		// The handle has a name but no group, so it matches no record; the test passes as long as
		// loadTree throws nothing.
		Handle none = Handle.obtain();
		none.name = ByteSource.of("none");
		DumpList dump = DumpList.obtain();
		dump.put(ByteSource.of("0"), none);
		headless.newContext().loadTree(dump);
		dump.delete();
	}

	@Test
	public void pollingWaitsFivePollsOfAFifthOfASecondForEachUnit() throws Exception {
		// Port 0 lets the system choose a free port, which is then passed to the scene through the
		// "neat.messages" property.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", answer -> { // answers with no text after two and a half polls
			ServerSession.sleep(500);
			answer.sendResponseHeaders(200, -1);
			answer.close();
		});
		server.start();
		System.setProperty("neat.messages", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		try {
			// A 500 ms reply is less than five polls of 200 ms, so the poll gets the empty answer
			// and does not time out; String.valueOf would show "null" if it did.
			assertEquals("", String.valueOf(headless.newContext().pollMessage(ByteSource.of("key"), 1, null, false, 1)));
		} finally {
			// The property and the server are removed in finally so that a failed assertion cannot
			// leave either behind for other tests.
			System.clearProperty("neat.messages");
			server.stop(0);
		}
	}
}
