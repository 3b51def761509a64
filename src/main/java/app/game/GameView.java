package app.game;

import app.Profile;
import app.editor.Scene2;
import app.effect2.Board;
import app.page.BaseScene;
import app.page.ZoneSession;
import app.page.element.GameState;
import app.pool2.Context;
import app.scene.SceneRenderer;
import neat.crypt.ByteSource;
import neat.crypt.ObjectIterator;
import neat.crypt.ObjectList;
import neat.crypt.ObjectMap;
import neat.crypt.PacketCodec;
import neat.system.ObjectPool;
import neat.system.input.InputDevice;

/**
 * The game's scene: the one scene the program shows its game in. It also
 * holds what the game's parts share: the kept settings (sound, music, the
 * settings screens' toggles and levels), the player's name list and profile,
 * the level being played and its state, the hint indicators and the selected
 * key. What is kept is stored in the page's session (its game state, saved
 * with it): settings under the slot "settings", the player's values under
 * the player's name.
 */
public class GameView extends BaseScene {

	private static ObjectPool pool = new ObjectPool(GameView.class);

	private static GameView instance = null;

	/** the name that stands for no player */
	public static final ByteSource NONE = ByteSource.of("-");

	/** traces the game's state changes (Board.traceState) */
	public static boolean debug = false;

	/** whether the board records its run statistics */
	public static boolean statsOn = false;

	private static final int STATE_NONE = 0;
	private static final int STATE_PLAY = 1;
	private static final int STATE_DONE = 2;

	private static final ByteSource SETTINGS = ByteSource.of("settings");
	private static final ByteSource NAMES = ByteSource.of("names");
	private static final ByteSource PLAYER = ByteSource.of("player");
	private static final ByteSource MUSIC = ByteSource.of("music");
	private static final ByteSource MUSIC_VOLUME = ByteSource.of("musicVolume");
	private static final ByteSource SOUND = ByteSource.of("sound");
	private static final ByteSource SOUND_VOLUME = ByteSource.of("soundVolume");
	private static final ByteSource TUTORIAL = ByteSource.of("tutorial");
	private static final ByteSource COMBAT = ByteSource.of("combat");
	private static final ByteSource DEMO = ByteSource.of("demo");
	private static final ByteSource PEEK = ByteSource.of("peek");
	private static final ByteSource FILL_ON = ByteSource.of("fillOn");
	private static final ByteSource FILL = ByteSource.of("fill");
	private static final ByteSource DISADV_ON = ByteSource.of("disadvOn");
	private static final ByteSource DISADV = ByteSource.of("disadv");
	private static final ByteSource PARANOID = ByteSource.of("paranoid");
	private static final ByteSource INDICATORS = ByteSource.of("indicators");
	private static final ByteSource LEVEL = ByteSource.of("level");
	private static final ByteSource CLEARED = ByteSource.of("cleared");
	private static final ByteSource MODE = ByteSource.of("mode");
	private static final ByteSource SAVED_GAME = ByteSource.of("game");
	private static final ByteSource PLAYED = ByteSource.of("played");

	/** the page's session that keeps the game state */
	private ZoneSession session = null;
	private SceneRenderer renderer = null;
	private Profile profile = null;
	private ByteSource selectedKey = null;
	private int state;
	private boolean running;
	private float volume;
	/** the music slot asked for while no music manager was open, or -1 */
	private int pendingMusic = -1;
	private int previewFill;
	private int previewDisadv;
	private long startTime;
	private long statsStart;
	private boolean specialClear;

	/** @return the game's scene, made on the first call */
	public static synchronized GameView getInstance() {
		if (instance == null) {
			instance = (GameView) pool.obtain();
		}
		return instance;
	}

	// the kept game state

	/** The session whose game state keeps the game's values (set when the page opens it). */
	public void setSession(ZoneSession session) {
		this.session = session;
	}

	/** @return the kept game state, null before the page's session is open */
	public GameState getState() {
		return session == null ? null : session.getData();
	}

	public GameState getGameState() {
		return getState();
	}

	/** @return the value of key in section (null: the player's own values), or null */
	public ByteSource readValue(ByteSource section, ByteSource key) {
		return readValue(getPlayerSlot(), section, key);
	}

	/** @return the value of key in section of player's values, or null */
	public ByteSource readValue(ByteSource player, ByteSource section, ByteSource key) {
		return session == null || session.getData() == null ? null : session.getValue(player, section, key);
	}

	public ByteSource getValue(ByteSource section, ByteSource key) {
		return readValue(section, key);
	}

	/** Keeps value under key in section (null: the player's own values); null takes it out. @return whether it changed */
	public boolean writeValue(ByteSource section, ByteSource key, ByteSource value) {
		return session != null && session.getData() != null && session.putValue(getPlayerSlot(), section, key, value);
	}

	public boolean putValue(ByteSource section, ByteSource key, ByteSource value) {
		return writeValue(section, key, value);
	}

	private ByteSource getPlayerSlot() {
		ByteSource name = getPlayerName();
		return name == null ? NONE : name;
	}

	private int readSetting(ByteSource key, int def) {
		return session == null || session.getData() == null ? def : PacketCodec.parseInt(session.getValue(SETTINGS, null, key), def);
	}

	private void writeSetting(ByteSource key, int value) {
		if (session != null && session.getData() != null) {
			ByteSource text = PacketCodec.fromInt(value);
			session.putValue(SETTINGS, null, key, text);
			text.delete();
		}
	}

	private boolean readFlag(ByteSource key, boolean def) {
		return readSetting(key, def ? 1 : 0) != 0;
	}

	private void writeFlag(ByteSource key, boolean value) {
		writeSetting(key, value ? 1 : 0);
	}

	private int readPlayerInt(ByteSource key, int def) {
		return PacketCodec.parseInt(readValue(null, key), def);
	}

	private void writePlayerInt(ByteSource key, int value) {
		ByteSource text = PacketCodec.fromInt(value);
		writeValue(null, key, text);
		text.delete();
	}

	/** Saves the kept game state. */
	public void saveSettings() {
		if (session != null) {
			session.saveData();
		}
	}

	/** @return whether the player has a game in progress kept */
	public boolean hasProgress() {
		return readValue(null, SAVED_GAME) != null;
	}

	// audio

	public boolean isMusicEnabled() {
		return readFlag(MUSIC, true);
	}

	public boolean isMixEnabled() {
		return isMusicEnabled();
	}

	public void setMusicEnabled(boolean enabled) {
		writeFlag(MUSIC, enabled);
		Sequencer music = getTimer();
		if (music != null) {
			music.applyGlobalState();
		}
	}

	/** @return the music's volume, 0..100 */
	public int getMixVolume() {
		return readSetting(MUSIC_VOLUME, 100);
	}

	public boolean isSoundEnabled() {
		return readFlag(SOUND, true);
	}

	public boolean isFxEnabled() {
		return isSoundEnabled();
	}

	public void setSoundEnabled(boolean enabled) {
		writeFlag(SOUND, enabled);
		Sequencer music = getTimer();
		if (music != null) {
			music.propagateLevel();
		}
	}

	/** @return the sound effects' volume, 0..100 */
	public int getFxVolume() {
		return readSetting(SOUND_VOLUME, 100);
	}

	/** The music's fade (0..1): lowered while the board is busy or takes no input. */
	public void setVolume(float volume) {
		this.volume = volume;
		SoundDevice device = getSoundPlayer();
		if (device != null) {
			device.setMasterVolume(volume);
		}
	}

	// the settings screens' toggles and levels

	public boolean isTutorialShown() {
		return readFlag(TUTORIAL, false);
	}

	public void setTutorialShown(boolean shown) {
		writeFlag(TUTORIAL, shown);
	}

	public boolean isCombatActive() {
		return readFlag(COMBAT, false);
	}

	public void setCombatActive(boolean active) {
		writeFlag(COMBAT, active);
	}

	public boolean isDemoMode() {
		return readFlag(DEMO, false);
	}

	public void setDemoMode(boolean demo) {
		writeFlag(DEMO, demo);
	}

	public boolean isPeekOn() {
		return readFlag(PEEK, false);
	}

	public void setPeek(boolean peek) {
		writeFlag(PEEK, peek);
	}

	public boolean isFillEnabled() {
		return readFlag(FILL_ON, false);
	}

	public void setBit(boolean enabled) {
		writeFlag(FILL_ON, enabled);
	}

	/** @return the fill level, 0..100 */
	public int getFillLevel() {
		return readSetting(FILL, 0);
	}

	public void setCounter(int level) {
		writeSetting(FILL, level);
	}

	public boolean isDisadvEnabled() {
		return readFlag(DISADV_ON, false);
	}

	public void setSecondBit(boolean enabled) {
		writeFlag(DISADV_ON, enabled);
	}

	/** @return the handicap level, 0..100 */
	public int getDisadvLevel() {
		return readSetting(DISADV, 0);
	}

	public void setSecondCounter(int level) {
		writeSetting(DISADV, level);
	}

	/** The levels the settings screen shows while they are moved, before they are kept. */
	public void previewLevels(int fill, int disadv) {
		previewFill = fill;
		previewDisadv = disadv;
	}

	/** @return the paranoid flag as it was last kept */
	public boolean isStoredParanoid() {
		return readFlag(PARANOID, false);
	}

	/** Keeps the game state's paranoid flag. */
	public void updateParanoid() {
		GameState data = getState();
		if (data != null) {
			writeFlag(PARANOID, data.paranoid);
		}
	}

	/** The settings changed: saves them. */
	public void refreshAll() {
		saveSettings();
	}

	// the name list and the player

	/** @return the kept names (NONE first), one ByteSource each */
	public ObjectIterator entryIterator() {
		ObjectList names = ObjectList.obtain();
		if (session != null && session.getData() != null) {
			ObjectMap kept = session.getEntries(SETTINGS, NAMES);
			for (int i = 0; i < kept.size(); i++) {
				ByteSource index = PacketCodec.fromInt(i);
				Object name = kept.get(index);
				index.delete();
				if (name == null) {
					break;
				}
				names.add(((ByteSource) name).copy());
			}
			for (int i = 0; i < kept.size(); i++) {
				((ByteSource) kept.keyAt(i)).delete();
				((ByteSource) kept.valueAt(i)).delete();
			}
			kept.delete();
		}
		return new NameIterator(names);
	}

	/** @return the index of the player's name in the name list (entryIterator), -1 for none */
	public int getSelectedIndex() {
		ByteSource name = getPlayerName();
		ObjectIterator names = entryIterator();
		int index = -1;
		for (int i = 0; names.hasNext(); i++) {
			ByteSource next = (ByteSource) names.next();
			if (index < 0 && name != null && name.equals(next)) {
				index = i;
			}
		}
		names.delete();
		return index;
	}

	/** Keeps the names of the list, in its order. */
	public void setEntries(ObjectList names) {
		if (session == null || session.getData() == null) {
			return;
		}
		for (int i = 0; ; i++) {
			ByteSource index = PacketCodec.fromInt(i);
			ByteSource name = i < names.size() ? (ByteSource) names.get(i) : null;
			boolean had = session.getValue(SETTINGS, NAMES, index) != null;
			session.putValue(SETTINGS, NAMES, index, name);
			index.delete();
			if (name == null && !had) {
				break;
			}
		}
	}

	/** @return the player's name, or null if none is chosen */
	public ByteSource getPlayerName() {
		ByteSource name = session == null || session.getData() == null ? null : session.getValue(SETTINGS, null, PLAYER);
		return name == null || name.equals(NONE) ? null : name;
	}

	public ByteSource getSavedName() {
		return getPlayerName();
	}

	/** Chooses the player (NONE: no player); the player's profile is read again. */
	public void setMapName(ByteSource name) {
		if (session != null && session.getData() != null) {
			session.putValue(SETTINGS, null, PLAYER, name);
		}
		if (profile != null) {
			profile.delete();
			profile = null;
		}
	}

	public void setCounterAsString(ByteSource name) {
		setMapName(name);
	}

	/** @return the player's profile (awards, cleared modes) */
	public Profile getProfile() {
		if (profile == null) {
			profile = Profile.create(this);
		}
		return profile;
	}

	// hints and selection

	public boolean isIndicatorOn(int indicator) {
		return (readSetting(INDICATORS, 0) & (1 << indicator)) != 0;
	}

	public void enable(int indicator) {
		setIndicator(indicator, true);
	}

	public void disable(int indicator) {
		setIndicator(indicator, false);
	}

	public void setIndicator(int indicator, boolean on) {
		int bits = readSetting(INDICATORS, 0);
		writeSetting(INDICATORS, on ? bits | (1 << indicator) : bits & ~(1 << indicator));
	}

	/** @return whether key is selected (null: whether any key is) */
	public boolean hasSelection(ByteSource key) {
		return key == null ? selectedKey != null : key.equals(selectedKey);
	}

	public ByteSource getSelectedKey() {
		return selectedKey;
	}

	public ByteSource getSelectionKey() {
		return getSelectedKey();
	}

	public void selectKey(ByteSource key) {
		if (selectedKey != null) {
			selectedKey.delete();
		}
		selectedKey = key == null ? null : key.copy();
	}

	// the level and its play state

	/** @return the level the player is at */
	public int getLevelIndex() {
		return readPlayerInt(LEVEL, 0);
	}

	/** @return the challenge mode being played, -1 for the levels */
	public int getModeIndex() {
		return readPlayerInt(MODE, -1);
	}

	public boolean isChallengeMode() {
		return getModeIndex() >= 0;
	}

	/** @return whether the challenge mode counts toward the modes award */
	public boolean isModeTracked() {
		return isChallengeMode() && !isDemoMode();
	}

	/** @return how many challenge modes must be cleared for the modes award */
	public int getRequiredModeCount() {
		return 3;
	}

	/** @return whether the level was cleared without help */
	public boolean isSpecialClear() {
		return specialClear;
	}

	public boolean awardsEnabled() {
		return !isDemoMode() && getPlayerName() != null;
	}

	/** @return whether the level being played was cleared before */
	public boolean hasLevelDone() {
		return (readPlayerInt(CLEARED, 0) & (1 << getLevelIndex())) != 0;
	}

	/** @return whether the player may play the level again: it is not cleared yet */
	public boolean hasRetry() {
		return state == STATE_DONE && !hasLevelDone();
	}

	/** @return whether a level after this one is open: this one is cleared */
	public boolean hasMore() {
		return state == STATE_DONE && hasLevelDone();
	}

	/** @return whether this level's clear earned the bonus: it was cleared for the first time */
	public boolean hasBonus() {
		return state == STATE_DONE && hasLevelDone() && specialClear;
	}

	/** @return whether the player owns the level: every level before it is cleared */
	public boolean hasOwnerFlag() {
		int cleared = readPlayerInt(CLEARED, 0);
		int before = (1 << getLevelIndex()) - 1;
		return (cleared & before) == before;
	}

	/** @return whether the level is the last one the player opened */
	public boolean hasTargetFlag() {
		return !hasLevelDone() && hasOwnerFlag();
	}

	public boolean isInPlayState() {
		return state == STATE_PLAY;
	}

	/** @return whether the game is between turns (its parts not running) */
	public boolean isBusy() {
		return !running;
	}

	public boolean isInputAllowed() {
		return state == STATE_PLAY && running;
	}

	/** Whether the game's turns run (the hint director stops them while it plays). */
	public void setRunning(boolean running) {
		this.running = running;
	}

	/** @return whether the game's scene is the one the program shows */
	public boolean isShown() {
		return GameManager.getCurrentScene() == this;
	}

	/** @return the milliseconds since the level started */
	public int getElapsedTime() {
		return startTime == 0L ? 0 : (int) (System.currentTimeMillis() - startTime);
	}

	/** The board cleared its level: the level is kept as cleared and the next one opened. */
	public void onBoardDone() {
		int level = getLevelIndex();
		int cleared = readPlayerInt(CLEARED, 0);
		specialClear = (cleared & (1 << level)) == 0;
		writePlayerInt(CLEARED, cleared | (1 << level));
		state = STATE_DONE;
		running = false;
		saveSettings();
		playMusic(Sequencer.SLOT_2);
	}

	/** Starts the level again. */
	public void resetGame() {
		state = STATE_PLAY;
		running = true;
		specialClear = false;
		startTime = System.currentTimeMillis();
		writeValue(null, SAVED_GAME, null);
		playMusic(Sequencer.SLOT_1);
	}

	/** Fades the playing music out and starts the music of the slot (the title, the play, the finish). */
	private void playMusic(int slot) {
		Sequencer music = getTimer();
		pendingMusic = music == null ? slot : -1;
		if (music != null) {
			music.setVisible(false);
			music.playIndex(slot);
		}
	}

	/** The music manager opened: it plays the music asked for before it was open (the level entered ahead of it). */
	public void onMusicOpened() {
		if (pendingMusic >= 0) {
			playMusic(pendingMusic);
		}
	}

	/** Forgets the player's progress: levels, cleared levels and the kept game. */
	public void resetProgress() {
		writeValue(null, LEVEL, null);
		writeValue(null, CLEARED, null);
		writeValue(null, SAVED_GAME, null);
	}

	public void traceState() {
		if (debug) {
			System.err.println("game: state " + state + (running ? " running" : "") + " level " + getLevelIndex());
		}
	}

	// run statistics

	/** Starts timing a stretch of play (the board starts or resumes). */
	public void resetStats() {
		statsStart = System.currentTimeMillis();
	}

	/** Ends the stretch of play (the board pauses): its time is added to the player's time played. */
	public void endStatsFrame() {
		if (statsStart != 0L) {
			writePlayerInt(PLAYED, readPlayerInt(PLAYED, 0) + (int) (System.currentTimeMillis() - statsStart));
			statsStart = 0L;
		}
	}

	// the game's runtime

	/** @return the first view of the running program's scene of that class, or null */
	private static Object findView(Class type) {
		if (GameManager.getCurrentScene() == null) {
			return null;
		}
		ObjectIterator i = GameManager.views();
		Object found = null;
		while (found == null && i.hasNext()) {
			Object view = i.next();
			if (type.isInstance(view)) {
				found = view;
			}
		}
		i.delete();
		return found;
	}

	/** @return the game's board, or null if it is not open */
	public Board getBoard() {
		return (Board) findView(Board.class);
	}

	public Board getMapView() {
		return getBoard();
	}

	/** @return the music manager, or null if it is not open */
	public Sequencer getTimer() {
		return (Sequencer) findView(Sequencer.class);
	}

	/** @return the UI scene the player plays on, or null if it is not open */
	public Scene2 getInput() {
		return (Scene2) findView(Scene2.class);
	}

	/** @return the kept game state */
	public GameState getSaveData() {
		return getState();
	}

	/** @return the program's sound device, or null */
	public SoundDevice getSoundPlayer() {
		Engine engine = Engine.getInstance();
		return engine == null ? null : (SoundDevice) engine.getService(InputDevice.ownerToken);
	}

	/** @return whether the game's turns run: the board's steps wait for it */
	public boolean isReady() {
		return isInputAllowed();
	}

	/** @return the effect runtime the game's effects run on */
	public Context getScene() {
		return Context.get();
	}

	/** @return the image manager of the game's scene */
	public SceneRenderer getSceneRenderer() {
		if (renderer == null) {
			renderer = SceneRenderer.acquire(this);
		}
		return renderer;
	}

	public void delete() {
		synchronized (GameView.class) {
			if (instance == this) {
				instance = null;
			}
		}
		pool.release(this);
	}

	public void recycle() {
		if (renderer != null) {
			renderer.delete();
			renderer = null;
		}
		if (profile != null) {
			profile.delete();
			profile = null;
		}
		selectKey(null);
		session = null;
		super.recycle();
	}

	/** The names of a list, each taken from it as it is read; deleting it deletes the rest. */
	private static class NameIterator implements ObjectIterator {
		private final ObjectList names;
		private int at = 0;

		NameIterator(ObjectList names) {
			this.names = names;
		}

		public boolean hasNext() {
			return at < names.size();
		}

		public Object next() {
			return names.get(at++);
		}

		public boolean hasCurrent() {
			return at > 0 && at <= names.size();
		}

		public Object current() {
			return names.get(at - 1);
		}

		public void advance() {
			at++;
		}

		public Object key() {
			return null;
		}

		public Object currentKey() {
			return null;
		}

		public int index() {
			return at - 1;
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}

		public void delete() {
			names.destroyAll();
			names.delete();
		}
	}
}
