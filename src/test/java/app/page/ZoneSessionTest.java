/*
 * Tests the page session's stored values, its local and remote score tables, and its saved state.
 * Each session() makes a new GameConfig and opens the data's "session" record, which works like a
 * fresh program start that reads the saved file. A local ScoreServer stands behind the remote
 * table, and several tests write a saved state by hand with PacketCodec before opening a session.
 * The saved file is deleted before and after each test.
 */
package app.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import app.game.Engine;
import app.page.element.PageSpec;
import neat.core.data.ResourceLoader;
import neat.crypt.ByteSource;
import neat.crypt.PacketCodec;
import neat.dump.core.Command;
import neat.system.ServiceHost;
import neat.system.input.InputSystem;
import scoreserver.ScoreServer;

public class ZoneSessionTest {

	private final File saved = new File(Engine.getUserFolder(), "state.txt");
	private final ArrayList<GameConfig> handlers = new ArrayList<GameConfig>();
	private ServiceHost services;
	private GamePage page;

	private static Object record(String name) {
		ResourceLoader data = ResourceLoader.getInstance();
		data.addPath(ByteSource.of(Engine.DATA_PATH));
		return data.load(ByteSource.of(Engine.PAGE_DOCUMENT), null, ByteSource.of(name));
	}

	/**
	 * This is a short form of ByteSource.of, kept to one line per call.
	 */
	private static ByteSource text(String text) {
		return ByteSource.of(text);
	}

	@Before
	public void openThePage() {
		saved.delete();
		services = ServiceHost.obtain();
		services.register(InputSystem.INPUT_SERVICE, new InputSystem(Engine.getUserFolder()));
		page = GamePage.obtain();
		page.setPageSpec((PageSpec) record(Engine.PAGE_SPEC));
		page.open(services);
	}

	/** @return the session of the page's session element, as a page handler opens it (a new start) */
	private ZoneSession session() {
		// Every handler made here is kept, so close() can delete them all. A later call therefore
		// works like a restart.
		GameConfig handler = GameConfig.obtain();
		handlers.add(handler);
		handler.enter(page);
		return (ZoneSession) handler.open((Command) record("session"));
	}

	@After
	public void close() {
		for (GameConfig handler : handlers) {
			handler.delete();
		}
		page.close();
		page.delete();
		services.delete();
		saved.delete();
	}

	@Test
	public void valuesKeptBySlotAndRecordAreThereAfterARestart() {
		ZoneSession session = session();
		// Values are keyed by slot, then by an optional record such as "boss" or null, then by
		// key.
		assertNull(session.getValue(text("level1"), null, text("best")));
		assertTrue(session.putValue(text("level1"), null, text("best"), text("12")));
		assertTrue(session.putValue(text("level1"), text("boss"), text("hits"), text("3")));
		// saveData writes the values to the saved file, and the next session() reads them from
		// there.
		session.saveData();

		ZoneSession next = session();
		assertEquals("12", next.getValue(text("level1"), null, text("best")).toString());
		assertEquals("3", next.getValue(text("level1"), text("boss"), text("hits")).toString());
		// "level2" was never given a value, so it has no entry.
		assertFalse(next.hasEntry(text("level2"), null));
	}

	@Test
	public void aValueIsOnlyPutWhenItChangesAndNullTakesItOut() {
		ZoneSession session = session();
		assertTrue(session.putValue(text("s"), null, text("k"), text("1")));
		// putValue returns whether anything changed, so putting the same text again returns false.
		assertFalse("the same value is no change", session.putValue(text("s"), null, text("k"), text("1")));
		// A null value removes the key. Once the slot's last key is gone, the slot has no entry
		// left.
		assertTrue(session.putValue(text("s"), null, text("k"), null));
		assertFalse(session.hasEntry(text("s"), null));
		assertFalse("nothing to take out", session.putValue(text("s"), null, text("k"), null));
	}

	@Test
	public void scoreTablesRankLocalAndRemoteScores() throws Exception {
		ScoreServer server = new ScoreServer();
		// The session sends remote requests to this local server's endpoint. The server is stopped
		// in finally.
		Application.remoteEndpoint = text(server.endpoint());
		try {
			ZoneSession session = session();
			// The first argument picks the table, false for local and true for remote, followed by
			// the table, player id, score and name.
			assertTrue(session.requestLoad(false, text("arcade"), text("p1"), 500, text("Ann")));
			// Requests finish in the background, so the test polls isReady before the next
			// request.
			while (!session.isReady()) {
				Thread.sleep(10);
			}
			assertTrue(session.requestLoad(true, text("arcade"), text("p2"), 700, text("Bob")));
			while (!session.isReady()) {
				Thread.sleep(10);
			}
			assertTrue(session.requestEntry(false, text("arcade")));
			assertTrue(session.requestEntry(true, text("arcade")));
			// Index 0 is the top entry: Ann at 500 locally and Bob at 700 remotely.
			assertEquals("Ann", session.getItemKey(false, text("arcade"), 0, null).toString());
			assertEquals("Bob", session.getItemKey(true, text("arcade"), 0, null).toString());
			assertEquals(1, session.getCount(true, text("arcade")));
			// A score of 600 with no id would rank above Ann's 500, so its index is 0.
			assertEquals("a higher score ranks first", 0, session.indexOf(false, text("arcade"), null, 600));
			// The remote table holds only Bob at 700, so 100 would come after him at index 1.
			assertEquals(1, session.indexOf(true, text("arcade"), null, 100));
			// Given p1's own id and score, the lookup finds Ann's existing entry at 0.
			assertEquals(0, session.indexOf(false, text("arcade"), text("p1"), 500));

			// Nine more scores from 10 to 90 join Ann's 500, making 10 local entries in all.
			for (int score = 10; score < 100; score += 10) {
				session.requestLoad(false, text("arcade"), text("p"), score, text("Cy"));
				while (!session.isReady()) {
					Thread.sleep(10);
				}
			}
			ZoneSession next = session();
			assertTrue("the local table is in the saved state", next.requestEntry(false, text("arcade")));
			assertEquals(10, next.getCount(false, text("arcade")));
			// With 10 entries, a score of 5 ranks below all of them and returns -1.
			assertEquals("a full table ranks no lower score", -1, next.indexOf(false, text("arcade"), null, 5));
		} finally {
			server.stop();
		}
	}

	@Test
	public void aPendingScoreWithABadScoreIsDroppedWholly() throws Exception {
		Engine.getUserFolder().mkdirs();
		// The saved state holds two pending entries. Entry a has "none" where b has its score 200,
		// so only b, player p3, reaches the local table.
		PacketCodec.writeFile(text(saved.getPath()), text("[game=[class=app.page.element.GameState][snapshot=\"arcade\"]"
				+ "[keys=[a=\"arcade,p1,none,arcade,p2,300\"][b=\"arcade,p3,200,Cy\"]]]"));
		ZoneSession session = session();
		while (!session.isReady()) {
			Thread.sleep(10);
		}
		session.requestEntry(false, text("arcade"));
		assertEquals(1, session.getCount(false, text("arcade")));
		// The one entry left is p3's, which shows that a was dropped entirely.
		assertEquals("p3", session.getItemValue(false, text("arcade"), 0, null).toString());
	}

	@Test(timeout = 30000)
	public void aCutOffSavedStateIsLeftOutAndTheNextSaveWritesAWholeDocument() {
		Engine.getUserFolder().mkdirs();
		// The document lacks its final closing bracket. The timeout makes the test fail if reading
		// it hangs.
		PacketCodec.writeFile(text(saved.getPath()), text("[game=[class=app.page.element.GameState][keys=[a=\"x\"]"));
		ZoneSession session = session();
		assertTrue(session.putValue(text("level1"), null, text("best"), text("12")));
		session.saveData();
		// A new session reads the value back, so the save wrote a whole document over the cut-off
		// one.
		assertEquals("12", session().getValue(text("level1"), null, text("best")).toString());
	}

	@Test
	public void aRegistrationCodeIsRefusedAndNothingIsStored() {
		ZoneSession session = session();
		// store returns false for this code, and both keys of the session's data must stay null.
		assertFalse(session.store(text("Ann"), text("ABCDE-FGHIJ-KLMNO")));
		assertNull(session.getData().startKey);
		assertNull(session.getData().endKey);
		assertFalse(session.isValid());
	}
}
