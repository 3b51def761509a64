/*
 * Opens a GamePage on a fresh ServiceHost. Each start() makes a new GameConfig, opens the data's
 * "session" record and hands the resulting ZoneSession to the shared GameView, so a second start()
 * reads what the first saved. The test sets settings, a name list and per-player awards, saves,
 * starts again, and checks that all of it came back. close() releases the session, handlers, page
 * and services, and removes the saved file.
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
import app.game.GameView;
import app.page.element.PageSpec;
import neat.core.data.ResourceLoader;
import neat.crypt.ByteSource;
import neat.crypt.ObjectIterator;
import neat.crypt.ObjectList;
import neat.dump.core.Command;
import neat.system.ServiceHost;
import neat.system.input.InputSystem;

public class GameViewStateTest {

	/**
	 * The saved state file is deleted before and after each test, so no run sees another's saved
	 * state.
	 */
	private final File saved = new File(Engine.getUserFolder(), "state.txt");
	/**
	 * Every handler start() makes is kept here, so close() can delete them all.
	 */
	private final ArrayList<GameConfig> handlers = new ArrayList<GameConfig>();
	private ServiceHost services;
	private GamePage page;
	private GameView game;

	/**
	 * The data path is added before loading, and the record is read from the page document by name
	 * with no inline text.
	 */
	private static Object record(String name) {
		ResourceLoader data = ResourceLoader.getInstance();
		data.addPath(ByteSource.of(Engine.DATA_PATH));
		return data.load(ByteSource.of(Engine.PAGE_DOCUMENT), null, ByteSource.of(name));
	}

	/** The page's session as a start of the program opens it, handed to the game. */
	private void start() {
		GameConfig handler = GameConfig.obtain();
		handlers.add(handler);
		handler.enter(page);
		game.setSession((ZoneSession) handler.open((Command) record("session")));
	}

	@Before
	public void openThePage() {
		// Removing the saved file first means the first start() begins from default state.
		saved.delete();
		services = ServiceHost.obtain();
		services.register(InputSystem.INPUT_SERVICE, new InputSystem(Engine.getUserFolder()));
		page = GamePage.obtain();
		page.setPageSpec((PageSpec) record(Engine.PAGE_SPEC));
		page.open(services);
		game = GameView.getInstance();
	}

	@After
	public void close() {
		// The game's session is cleared first, so the game holds none once the handlers and page
		// are deleted.
		game.setSession(null);
		for (GameConfig handler : handlers) {
			handler.delete();
		}
		page.close();
		page.delete();
		services.delete();
		saved.delete();
	}

	@Test
	public void settingsNamesAndEachPlayersProgressAndAwardsAreKeptInTheSavedGameState() {
		start();
		assertTrue("sound and music start on", game.isFxEnabled() && game.isMixEnabled());
		game.setMusicEnabled(false);
		game.setCounter(40);
		game.setBit(true);
		ObjectList names = ObjectList.obtain();
		// The list starts with a copy of GameView.NONE, which appears as "-" when the kept list is
		// read back.
		names.add(GameView.NONE.copy());
		names.add(ByteSource.of("ann"));
		names.add(ByteSource.of("bob"));
		game.setEntries(names);
		// The list and its entries are destroyed once setEntries has returned.
		names.destroyAll();
		names.delete();
		// As "ann", resetGame then onBoardDone clears the first level, and her award flags are
		// then set to 4.
		game.setMapName(ByteSource.of("ann"));
		game.resetGame();
		game.onBoardDone();
		game.getProfile().setAwardFlags(4);
		game.setMapName(ByteSource.of("bob"));
		// Switching the map name to "bob" switches to his profile, whose flags start at 0.
		assertEquals("another player's progress", 0, game.getProfile().getAwardFlags());
		assertFalse(game.hasLevelDone());
		game.getProfile().setAwardFlags(1);
		game.saveSettings();

		start();
		assertFalse(game.isMusicEnabled());
		// setBit(true) and setCounter(40) read back as isFillEnabled and getFillLevel.
		assertTrue(game.isFillEnabled());
		assertEquals(40, game.getFillLevel());
		ObjectIterator kept = game.entryIterator();
		StringBuilder list = new StringBuilder();
		while (kept.hasNext()) {
			list.append(kept.next()).append(' ');
		}
		kept.delete();
		assertEquals("- ann bob ", list.toString());
		assertEquals("bob", game.getPlayerName().toString());
		// The seen flags combine every player's awards: ann's 4 and bob's 1 give 5.
		assertEquals("awards any player won", 5, game.getProfile().getSeenAwardFlags());
		game.setMapName(ByteSource.of("ann"));
		assertTrue("ann cleared the first level", game.hasLevelDone());
		assertEquals(4, game.getProfile().getAwardFlags());
		// resetProgress clears the progress of the current player, ann.
		game.resetProgress();
		assertFalse(game.hasLevelDone());
		game.setMapName(GameView.NONE);
		// The NONE entry selects no player, so the name is null.
		assertNull(game.getPlayerName());
	}
}
