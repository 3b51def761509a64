package app.effect2;

import app.editor.Scene2;
import app.game.Channel;
import app.game.GameView;
import app.game.Sequencer;
import app.pool2.Context;
import app.scene.SceneRenderer;
import app.ui.Drawable;
import app.ui.Item;
import app.ui.Resettable;
import app.ui.Selectable;
import app.ui.Touchable;
import app.ui.Updatable;
import neat.crypt.ByteSource;
import neat.crypt.ObjectIterator;
import neat.crypt.ObjectList;
import neat.crypt.ObjectMap;
import neat.crypt.PacketCodec;
import neat.crypt.ObjectMap;
import neat.crypt.ReportBuilder;
import neat.geom.Fixed;
import neat.geom.Point;

public class Board extends Channel implements Updatable, Drawable, Selectable, Resettable, Touchable, Item, Sized, Interactable, InteractionListener {
	public static final boolean DEBUG_FLAG = false;
	public static final boolean DEBUG_TRACE = false;
	public static final boolean DEFAULT_ENABLED = true;
	public static final ByteSource BLANK_SETTINGS;
	public static final ByteSource ENTRY_KEY_1;
	public static final ByteSource ENTRY_KEY_2;
	public static final ByteSource ENTRY_KEY_3;
	public static final ByteSource ENTRY_KEY_4;
	public static final ByteSource ENTRY_KEY_5;
	public static final ByteSource ENTRY_KEY_6;
	public static final ByteSource ENTRY_KEY_7;
	public static final ByteSource ENTRY_KEY_8;
	public static final ByteSource ENTRY_KEY_9;
	public static final ByteSource ENTRY_KEY_10;
	public static final ByteSource ENTRY_KEY_11;
	public static final ByteSource ENTRY_KEY_12;
	public static final ByteSource ENTRY_KEY_13;
	public static final ByteSource ENTRY_KEY_14;
	public static final ByteSource ENTRY_KEY_15;
	public static final ByteSource COUNT_KEY;
	public static final ByteSource ENTRY_KEY_16;
	public static final ByteSource ENTRY_KEY_17;
	public static final ByteSource ENTRY_KEY_18;
	public static final ByteSource EMPTY_KEY;
	public static final ByteSource ENTRY_KEY_19;
	public static final ByteSource DURATION_KEY;
	public static final Fixed EMPTY_BOUNDS;
	private static final int BUFFER_COUNT = 4;
	private static final int LINE_WIDTH = 2;
	public static final boolean ALLOW_SCROLL = true;
	public static final boolean FEATURE_OFF = false;
	public static final boolean ALLOW_ZOOM = true;
	public static final boolean ENABLED = true;
	public static final boolean ALLOW_RESIZE = true;
	public static final boolean ANIMATE_OFF = false;
	public static final boolean FEATURE_ON = true;
	public static final int MODE_NONE = -1;
	public static final int MODE_WAIT = 2;
	public static final int STATE_IDLE = 0;
	public static final int CODE_30 = 30;
	public static final int CODE_32 = 32;
	public static final int CODE_43 = 43;
	// Root key of the saved settings; sub-keys are built from it
	private static final ByteSource SETTINGS_KEY;
	// Key of the cached snapshot kept in listener
	private static final ByteSource SNAPSHOT_KEY;
	private static final ByteSource STYLE_KEY_A;
	private static final ByteSource STYLE_KEY_B;
	private static final ByteSource SELECTION_KEY;
	private static final ByteSource LAYERS_KEY;
	private static final ByteSource blockKey;
	private static final ByteSource STATE_KEY;
	private static final ByteSource OPTIONS_KEY;
	private static final ByteSource ROOT_KEY;
	private static final ByteSource TIMING_KEY_A;
	private static final ByteSource TIMING_KEY_B;
	private static final ByteSource SECTION_KEY;
	private static final ByteSource BOUNDS_KEY;
	private static final ByteSource PAUSED_KEY;
	private static final int INDEX_2 = 2;
	private static final int INDEX_5 = 5;
	private static final int INDEX_8 = 8;
	private static final int INDEX_9 = 9;
	private static final int INDEX_10 = 10;
	public static final int ALL_FLAGS = 1023;
	private static final int MASK_EVEN_BITS = 5;
	private static final int MASK_ODD_BITS = 10;
	private static final ByteSource AUX_KEY_1;
	private static final ByteSource AUX_KEY_2;
	private int currentIndex;
	private boolean stopped;
	private boolean active;
	private boolean restricted;
	private boolean dragging;
	private boolean closing;
	private int idleCount;
	public ReportBuilder controller = null;
	public boolean enabled2;
	public ObjectMap listener = null;
	private int posX;
	private int posY;
	private boolean autoScroll;
	private int savedX;
	private int savedY;
	private int anchorPos;
	private Fixed baseline = null;
	private boolean paused;
	private Panel panel = null;
	private ObjectMap objectMap = null;
	private boolean bonusActive2;
	private int anchorSave;
	private int rowSave;
	private Tracker tracker = null;
	private int columnSave;
	private Scroller scroller = null;
	private boolean ready;
	private int frameCount;
	private int[] indexTable = null;
	private boolean locked;
	private boolean bonusActive;
	private boolean bonusUsed;
	private int boundsCode;

	/**
	 * Returns to the idle state and clears the scene, the panel and the selections.
	 */
	public void reset2() {
		setState(0);
		unloadScene();
		closePanel();
		clearDirty();
		clearSelection();
		clearSelection2();
		idleCount = 0;
	}

	/**
	 * Returns whether the given slot is free and may be edited.
	 */
	public boolean canEnter(int param1) {
		if (!isFreeAt(param1)) { return false; }
		if (!canEditAt(param1)) { return false; }
		return true;
	}

	/**
	 * Returns whether is ready.
	 */
	public boolean isReady() {
		return getDirector().isReady();
	}

	/**
	 * Returns the input.
	 */
	public Scene2 getInput() {
		return getDirector().getInput();
	}

	/**
	 * Returns the scene.
	 */
	public Context getScene() {
		return getDirector().getScene();
	}

	/**
	 * Returns the timer.
	 */
	public Sequencer getTimer() {
		return getDirector().getTimer();
	}

	/**
	 * Returns the renderer.
	 */
	public SceneRenderer getRenderer() {
		return game.getRenderer();
	}

	/**
	 * Returns the level index.
	 */
	public int getLevelIndex() {
		return getDirector().getLevelIndex();
	}

	public void tick() {
		refreshPage();
	}

	/**
	 * Sets the state and updates the state flags.
	 */
	public void setState(int param1) {
		if (currentIndex == param1) {
			return;
		}
		int id = currentIndex;
		currentIndex = param1;
		// --- update internal flags
		stopped = false;
		active = false;
		restricted = false;
		dragging = false;
		closing = false;
		switch (currentIndex) {
			case Board.STATE_IDLE: {
				stopped = true;
				break;
			}
			case 10: {
				active = true;
				break;
			}
			case 20: {
				stopped = true;
				closing = true;
				break;
			}
			case 40: case 41:
			case 42: case 43:
			case 44: {
				dragging = true;
				closing = true;
				break;
			}
			case 50: {
				if (isPanelReady()) {
					active = true;
				}
				restricted = true;
				break;
			}
			default:
				break;
		}
		// ---
		clearPage();
		flushEdit();
		finishLayers();
		syncSelection();
	}

	/**
	 * Returns whether is idle.
	 */
	public boolean isIdle() {
		return stopped == false && dragging == false && restricted == false;
	}

	/**
	 * Returns whether is busy.
	 */
	public boolean isBusy() {
		if (dragging == true || restricted == true) { return true; }
		return false;
	}

	/**
	 * Returns whether is active only.
	 */
	public boolean isActiveOnly() {
		return stopped == false && active == true && dragging == false && restricted == false;
	}

	/**
	 * Returns whether it can start.
	 */
	public boolean canStart() {
		return canStartWith(true);
	}

	/**
	 * Returns whether can start with.
	 */
	public boolean canStartWith(boolean param1) {
		if (currentIndex == CODE_43) {
			return true;
		}
		// --- determine flags
		if (stopped == true || dragging == true) { return false; }
		if (param1 == true) { return true; }
		if (active == true && restricted == false) { return true; }
		return false;
	}

	/**
	 * Returns whether can continue.
	 */
	public boolean canContinue(boolean param1) {
		if (stopped == true || dragging == true) { return false; }
		if (param1 == true) { return true; }
		if (active == true && restricted == false) { return true; }
		return false;
	}

	/**
	 * Returns whether can finish.
	 */
	public boolean canFinish(boolean param1) {
		if (stopped == true || dragging == true) { return false; }
		if (param1 == true) { return true; }
		if (active == true && restricted == false) { return true; }
		return false;
	}

	/**
	 * Returns whether can retry.
	 */
	public boolean canRetry(boolean param1) {
		if (stopped == true) { return false; }
		if (param1 == true) { return true; }
		return active;
	}

	/**
	 * Returns whether can skip.
	 */
	public boolean canSkip(boolean param1) {
		if (stopped == true) { return false; }
		if (param1 == true) { return true; }
		return active;
	}

	/**
	 * Returns whether is running.
	 */
	public boolean isRunning() {
		return stopped == false && active == true;
	}

	/**
	 * Returns whether the tile may advance; in the restricted state the event must be routed.
	 */
	public boolean tryAdvance(Tile param1, boolean param2) {
		if (isRunning() == false) { return false; }
		if (restricted == true && routeEvent(param1, param2) == false) { return false; }
		return true;
	}

	/**
	 * Returns whether is running now.
	 */
	private boolean isRunningNow() {
		return stopped == false && active == true;
	}

	/**
	 * Returns whether is ready to play.
	 */
	public boolean isReadyToPlay() {
		return stopped == false && active == true && restricted == false
			&& dragging == false;
	}

	/**
	 * Returns whether the entry is accepted; only checked in the restricted state.
	 */
	public boolean checkEntry(KeyValue param1) {
		if (restricted == true && accepts(param1) == false) { return false; }
		return true;
	}

	/**
	 * Returns whether is idle ready.
	 */
	public boolean isIdleReady() {
		return stopped == false && active == true && restricted == false && dragging == false;
	}

	/**
	 * Returns whether is settled.
	 */
	public boolean isSettled() {
		return stopped == false && active == true && restricted == false && dragging == false;
	}

	/**
	 * Returns whether is queued.
	 */
	public boolean isQueued() {
		return stopped == false && active == true && restricted == false && dragging == false;
	}

	/**
	 * Returns whether is final state.
	 */
	public boolean isFinalState() {
		return currentIndex == 31 || currentIndex == 41;
	}

	/**
	 * Returns whether is pending2.
	 */
	public boolean isPending2() {
		return stopped == false && active == true && restricted == false && dragging == false;
	}

	/**
	 * Returns whether is open.
	 */
	public boolean isOpen() {
		return stopped == false && dragging == false && restricted == false;
	}

	/**
	 * Returns whether is available.
	 */
	public boolean isAvailable() {
		return stopped == false && active == true && dragging == false && restricted == false;
	}

	/**
	 * Counts an idle call; dispatches once no sections are left and two calls were counted.
	 */
	public void countIdle() {
		idleCount++;
		if (getSectionCount() > 0) { return; }
		if (idleCount < 2) { return; }
		dispatchDone();
	}

	public void flushAll() {
		clearSelectionAt();
		closeEdit();
		flushEngine();
	}

	public boolean hasOwnerFlag() {
		return getDirector().hasOwnerFlag();
	}

	public boolean hasTargetFlag() {
		if (isFlagSetOnScene() == true) { return false; }
		return getDirector().hasTargetFlag();
	}

	public boolean hasRetry() {
		return getDirector().hasRetry();
	}

	public boolean hasMore() {
		return getDirector().hasMore();
	}

	public boolean hasLevelDone() {
		return getDirector().hasLevelDone();
	}

	public boolean hasBonus() {
		return getDirector().hasBonus();
	}

	/**
	 * Returns whether try bonus.
	 */
	public boolean tryBonus() {
		if (isBusy() == true) { return false; }
		if (bonusActive == true && bonusUsed == true) {
			if (canEnter(2) == true) {
				Frame last = lastFrame();
				if (last != null && last.getSize() >= 3) {
					reduceHealth(100);
					return true;
				}
			}
		}
		// ---
		if (isEditBlocked() == false) { return false; }
		if (canEnter(2) == false) { return false; }
		return true;
	}

	public void advanceFrame() {
		if (bonusActive == true) {
			bonusUsed = false;
		}
		if (isFlagSetOnScene() == true) {
			finishAllPrimary();
		} else {
			cleanSteps();
			startCells();
		}
		finalizeEdit();
	}

	public boolean needsRetry() {
		if (isFlagSetOnScene() == false) {
			if (allStepsDone() == false) {
				return true;
			}
			if (isEditOpen() == true) {
				return true;
			}
		}
		if (isEditOpenNow() == true) {
			return true;
		}
		if (isOverlayActive() == true) {
			return true;
		}
		return false;
	}

	public boolean needsBonus() {
		if (isFlagSetOnScene() == true) { return false; }
		if (isBusy() == true) { return false; }
		if (isEditBlocked() == true) { return false; }
		if (canEnter(4) == false) { return false; }
		return allFinished();
	}

	public void prepareNext() {
		if (isFlagSetOnScene() == false) {
			resetLayers();
			startSteps();
		}
		finalizeEdit();
	}

	public boolean needsSkip() {
		if (isFlagSetOnScene() == false) {
			if (anyUpdated()) {
				return true;
			}
		}
		if (isEditOpenNow() == true) {
			return true;
		}
		return false;
	}

	public boolean canSpawn() {
		if (isBusy() == true) { return false; }
		if (isEditBlocked() == true) { return false; }
		if (canEnter(8) == false) { return false; }
		if (hasEditSelectionNow() == true) {
			if (isEditValid() == false) {
				return true;
			}
		}
		return false;
	}

	public boolean canLevelUp() {
		if (isFlagSetOnScene() == false) { return false; }
		if (isBusy() == true) { return false; }
		if (isEditBlocked() == true) { return false; }
		if (canEnter(16) == false) { return false; }
		return isPrimaryDone();
	}

	/**
	 * Releases the handles and starts an empty snapshot.
	 */
	private void resetSettings() {
		releaseHandles();
		// --- values
		enabled2 = false;
		listener = ObjectMap.create();
	}

	/**
	 * Releases the controller and the snapshot.
	 */
	private void releaseHandles() {
		if (controller != null) {
			controller.delete();
			controller = null;
		}
		if (listener != null) {
			listener.clear();
			listener.delete();
			listener = null;
		}
	}

	/**
	 * Writes the settings to the profile.
	 */
	public boolean loadDefault() {
		return load(false, true);
	}

	/**
	 * Writes the current settings and the snapshot to the profile.
	 */
	public boolean load(boolean param1, boolean param2) {
		boolean result = false;
		// --- write settings
		ObjectMap cached = ObjectMap.create();
		if (saveAll(cached, param1, param2)) {
			result |= writeStateRaw(SETTINGS_KEY, true, cached);
		}
		cached.clear(); cached.delete();
		// ---
		result |= writeStateRaw(SNAPSHOT_KEY, enabled2, listener);
		return result;
	}

	/**
	 * Reads the settings and the snapshot from the profile; reloads the scene if that fails.
	 */
	public void trySave() {
		ObjectMap cached = ObjectMap.create();
		boolean failed = false;
		// --- read settings
		if (!readState(SETTINGS_KEY, cached)) {
			failed = true;
		} else if (!loadAll(cached, false)) {
			failed = true;
		} else {
			clearData();
			enabled2 = readState(SNAPSHOT_KEY, listener);
			if (enabled2 == false) {
				clearData();
				failed = true;
			}
		}
		// --- reload if reading failed
		cached.clear(); cached.delete();
		cached = null;
		if (failed) {
			unloadScene();
			loadScene();
		}
	}

	/**
	 * Stores the current settings in the snapshot.
	 */
	private void forceLoad() {
		saveAll(listener, false, true);
		enabled2 = true;
	}

	/**
	 * Applies the snapshot; reloads the scene if that fails.
	 */
	private void syncLoad() {
		if (enabled2 == false || listener == null) { return; }
		if (loadAll(listener, true) == true) { return; }
		unloadScene();
		loadScene();
	}

	/**
	 * Marks the snapshot invalid and empties it.
	 */
	private void clearData() {
		enabled2 = false;
		if (listener != null) {
			listener.clear();
		}
	}

	/**
	 * Reads an int stored under key1 and the settings sub-key for key2.
	 */
	private int readIntSlot(ByteSource key1, ByteSource key2, int def) {
		ByteSource subKey = SETTINGS_KEY.concat(key2);
		int result = PacketCodec.parseInt(getDirector().readValue(key1, subKey), def);
		subKey.delete();
		return result;
	}

	/**
	 * Reads a boolean stored under key1 and the settings sub-key for key2.
	 */
	private boolean readBoolSlot(ByteSource key1, ByteSource key2, boolean def) {
		ByteSource subKey = SETTINGS_KEY.concat(key2);
		boolean result = PacketCodec.parseBoolean(getDirector().readValue(key1, subKey), def);
		subKey.delete();
		return result;
	}

	/**
	 * Returns the saved row.
	 */
	public int getSavedRow(ByteSource param1) {
		return readIntSlot(param1, TIMING_KEY_A, 0);
	}

	/**
	 * Returns the saved column.
	 */
	public int getSavedColumn(ByteSource param1) {
		return readIntSlot(param1, TIMING_KEY_B, 0);
	}

	/**
	 * Returns the saved section count.
	 */
	public int getSavedSectionCount(ByteSource param1) {
		return readIntSlot(param1, SECTION_KEY, 0);
	}

	/**
	 * Returns the saved hit position.
	 */
	public int getSavedHitPosition(ByteSource param1) {
		return readIntSlot(param1, ROOT_KEY, 0);
	}

	/**
	 * Returns the saved paused flag.
	 */
	public boolean isSavedPaused(ByteSource param1) {
		return readBoolSlot(param1, PAUSED_KEY, false);
	}

	/**
	 * Writes the entries under sub-keys of param1 and an index ("flag,key,subkey,...") under param1.
	 */
	private boolean writeStateRaw(ByteSource param1, boolean param2, ObjectMap param3) {
		if (param1 == null || param3 == null) {
			param2 = false;
		}
		GameView gv = getDirector();
		boolean result = false;
		// --- create report with all
		ReportBuilder db = ReportBuilder.create();
		db.appendFlag(param2);
		if (param2 == true) {
			ObjectIterator cursor = param3.keys();
			while (cursor.hasNext()) {
				ByteSource key = (ByteSource) cursor.next();
				ByteSource val = (ByteSource) param3.get(key);
				ByteSource source2 = null;
				// create the nested key
					ReportBuilder database2 = ReportBuilder.create();
					database2.append(param1);
					database2.append(key);
					source2 = database2.build();
				// ---
					db.appendText(",");
					db.append(key);
					db.appendText(",");
					db.append(source2);
				result |= gv.writeValue(null, source2, val);
				source2.delete();
			}
			cursor.delete();
		}
		// --- write report as state
		ByteSource x = db.build();
		result |= gv.writeValue(null, param1, x);
		x.delete();
		return result;
	}

	/**
	 * Reads the index stored under param1 and fills param2 with the entries it names.
	 */
	private boolean readState(ByteSource param1, ObjectMap param2) {
		if (param2 == null) { return false; }
		param2.clear();
		GameView gv = getDirector();
		ByteSource data = gv.readValue(null, param1);
		if (data == null) { return false; }
		ObjectList source = PacketCodec.split(data, ',');
		if (source == null) { return false; }
		// --- read variables from state
		boolean valid = false;
		ObjectIterator cursor = source.iterator();
		if (cursor.hasNext()) {
			valid = PacketCodec.parseBoolean((ByteSource) cursor.next(), enabled2);
			if (valid == true) {
				for (; cursor.hasNext();) {
					ByteSource key = (ByteSource) cursor.next();
					if (!cursor.hasNext()) { valid = false; break; }
					ByteSource val = gv.readValue(null, (ByteSource) cursor.next());
					if (val == null) { valid = false; break; }
					param2.put(key.copy(), val.copy());
				}
			}
		}
		// ---
		cursor.delete();
		source.destroyAll(); source.delete();
		return valid;
	}

	/**
	 * Collects the current settings into param1; with param2 the snapshot values are preferred.
	 */
	private boolean saveAll(ObjectMap param1, boolean param2, boolean param3) {
		if (param1 == null) { return false; }
		param1.clear();
		boolean hasData = hasPlan();
		if (param2 == true && enabled2 == false) {
			param2 = false;
		}
		// --- collect values
		ByteSource value;
		value = PacketCodec.fromInt(getHitPosition());
		param1.put(ROOT_KEY.copy(), value);
		if (isPaused() == false) {
			int x = 0;
			value = null;
			if (param3 == true) {
				if (param2 == true) {
					value = (ByteSource) listener.get(TIMING_KEY_A);
				} else {
					x = getRow();
				}
			}
			if (value == null) {
				value = PacketCodec.fromInt(x);
			} else {
				value = value.copy();
			}
			param1.put(TIMING_KEY_A.copy(), value);
		}
		value = PacketCodec.fromInt(getColumn());
		param1.put(TIMING_KEY_B.copy(), value);
		value = PacketCodec.fromInt(getSectionCount());
		param1.put(SECTION_KEY.copy(), value);
		Fixed s = Fixed.of(getBoundsCode());
		value = PacketCodec.fromLong(s.value());
		s.delete();
		param1.put(BOUNDS_KEY.copy(), value);
		value = PacketCodec.fromBoolean(isPaused());
		param1.put(PAUSED_KEY.copy(), value);
		value = null;
		if (param2 == true) {
			value = (ByteSource) listener.get(STYLE_KEY_A);
		}
		if (value != null) {
			value = value.copy();
		} else if (hasData == true) {
			value = engineState();
		}
		if (value != null) {
			param1.put(STYLE_KEY_A.copy(), value);
		}
		value = null;
		if (param2 == true) {
			value = (ByteSource) listener.get(STYLE_KEY_B);
		}
		if (value != null) {
			value = value.copy();
		} else if (hasData == true) {
			value = lastCell();
		}
		if (value != null) {
			param1.put(STYLE_KEY_B.copy(), value);
		}
		value = null;
		if (param2 == true) {
			value = (ByteSource) listener.get(SELECTION_KEY);
		}
		if (value != null) {
			value = value.copy();
		} else if (hasData == true) {
			value = getEditSelection();
		}
		if (value != null) {
			param1.put(SELECTION_KEY.copy(), value);
		}
		value = null;
		if (param2 == true) {
			value = (ByteSource) listener.get(LAYERS_KEY);
		}
		if (value != null) {
			value = value.copy();
		} else if (hasData == true) {
			value = serializeLayers();
		}
		if (value != null) {
			param1.put(LAYERS_KEY.copy(), value);
		}
		value = null;
		if (param2 == true) {
			value = (ByteSource) listener.get(blockKey);
		}
		if (value != null) {
			value = value.copy();
		} else if (hasData == true) {
			value = encodeSteps();
		}
		if (value != null) {
			param1.put(blockKey.copy(), value);
		}
		value = null;
		if (param2 == true) {
			value = (ByteSource) listener.get(OPTIONS_KEY);
		}
		if (value != null) {
			value = value.copy();
		} else if (hasData == true) {
			value = buildSettingsString();
		}
		if (value != null) {
			param1.put(OPTIONS_KEY.copy(), value);
		}
		value = saveState2();
		if (value != null) {
			param1.put(STATE_KEY.copy(), value);
		}
		return true;
	}

	/**
	 * Applies the settings in param1; with param2 only the snapshot part is applied.
	 */
	private boolean loadAll(ObjectMap param1, boolean param2) {
		if (param1 == null) { return false; }
		boolean error = false;
		ByteSource value;
		if (param2 == false) {
			value = (ByteSource) param1.get(ROOT_KEY);
			if (value != null) {
				int from = PacketCodec.parseInt(value, MODE_NONE);
				if (from != getHitPosition()) { error = true; }
			}
		}
		// ---
		if (error == false) do {
			value = (ByteSource) param1.get(TIMING_KEY_A);
			if (value != null) {
				int tempPlan = PacketCodec.parseInt(value, MODE_NONE);
				if (tempPlan < 0) { error = true; break; } // out of range
				setRow(tempPlan);
			}
			// ---
			if (param2 == false) {
				value = (ByteSource) param1.get(TIMING_KEY_B);
				if (value != null) {
					int col = PacketCodec.parseInt(value, MODE_NONE);
					if (col < 0) { error = true; break; } // out of range
					setColumn(col);
				}
			}
			// ---
			if (param2 == false) {
				value = (ByteSource) param1.get(SECTION_KEY);
				if (value != null) {
					int row = PacketCodec.parseInt(value, MODE_NONE);
					if (row < 0) { error = true; break; } // out of range
					setSectionCount(row);
				}
			}
			// ---
			if (param2 == false) {
				value = (ByteSource) param1.get(BOUNDS_KEY);
				if (value != null) {
					long s = PacketCodec.parseLong(value, MODE_NONE);
					if (s < 0) { error = true; break; } // out of range
					Fixed d = Fixed.create();
					d.setValue(s);
					applyBounds((Point) d);
					d.delete();
				}
			}
			// ---
			if (param2 == false) {
				value = (ByteSource) param1.get(PAUSED_KEY);
				if (value != null) {
					boolean paused = PacketCodec.parseBoolean(value, false);
					setPaused(paused);
				}
			}
			// ---
			value = (ByteSource) param1.get(STYLE_KEY_A);
			if (value != null && !applyEditRange(value)) { error = true; break; }
			// ---
			value = (ByteSource) param1.get(STYLE_KEY_B);
			if (value != null && !applyTextureEditFlag(value)) { error = true; break; }
			// ---
			value = (ByteSource) param1.get(SELECTION_KEY);
			if (value != null && !hasEditSelection(value)) { error = true; break; }
			// ---
			value = (ByteSource) param1.get(LAYERS_KEY);
			if (value != null && !parseLayerState(value)) { error = true; break; }
			// ---
			value = (ByteSource) param1.get(blockKey);
			if (value != null && !decodeSteps(value)) { error = true; break; }
			// ---
			value = (ByteSource) param1.get(OPTIONS_KEY);
			if (value != null && !parseSettings(value)) { error = true; break; }
			// ---
			if (param2 == false) {
				value = (ByteSource) param1.get(STATE_KEY);
				if (value != null && !loadState(value)) { error = true; break; }
			}
		} while (false);
		return error == false;
	}

	/**
	 * Stores the position if param1 is not negative.
	 */
	public void setPosition(int param1, int param2) {
		if (param1 >= 0) {
			posX = param1;
			posY = param2;
		}
	}

	/**
	 * Stores the position and runs all three checks on it.
	 */
	private boolean setPositionAndCheck(int param1, int param2) {
		if (param1 >= 0) {
			posX = param1;
			posY = param2;
		}
		// --- do constraints
		boolean result = false;
		if (applyEditRangeAt(param1, param2) == true) {
			result = true;
		}
		if (anyBlockAt(param1, param2) == true) {
			result = true;
		}
		if (hasRowAt(param1, param2) == true) {
			result = true;
		}
		// ---
		return result;
	}

	/**
	 * Moves with a random offset of up to 100 in each direction when a seed is set.
	 */
	private boolean moveWithJitter(int param1, int param2) {
		final int noise = 200;
		if (game.getSeed() != 0L) {
			param1 += (game.nextInt(noise) - noise / 2);
			param2 += (game.nextInt(noise) - noise / 2);
		}
		if (param1 >= 0) {
			posX = param1;
			posY = param2;
		}
		// --- do constraints
		if (allBlocksAt(param1, param2) == true) {
			return true;
		}
		if (isRowAt(param1, param2) == true) {
			return true;
		}
		if (testEditRange(param1, param2) == true) {
			return true;
		}
		if (lineFits(param1, param2) == true) {
			return true;
		}
		if (applyRangeAndNotify(param1, param2) == true) {
			return true;
		}
		return false;
	}

	private boolean moveAndPropagate(int param1, int param2) {
		if (param1 >= 0) {
			posX = param1;
			posY = param2;
		}
		if (propagateAt(param1, param2) == true) {
			return true;
		}
		return false;
	}

	private boolean moveIfAllowed(boolean param1, int param2, int param3) {
		if (param2 >= 0) {
			posX = param2;
			posY = param3;
		}
		if (blockFits(param1, param2, param3) == true) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the posX.
	 */
	public int getPosX() {
		return posX;
	}

	/**
	 * Returns the posY.
	 */
	public int getPosY() {
		return posY;
	}

	/**
	 * Drops the saved values and allocates a new baseline.
	 */
	private void resetSnapshot() {
		releaseSnapshot();
		autoScroll = false;
		baseline = Fixed.allocate(1);
	}

	/**
	 * Drops the saved values and releases the baseline.
	 */
	private void releaseSnapshot() {
		clearDirty();
		if (baseline != null) {
			baseline.delete();
			baseline = null;
		}
	}

	/**
	 * Drops the saved values.
	 */
	private void clearDirty() {
		if (autoScroll == false) { return; }
		autoScroll = false;
	}

	/**
	 * Restores the values saved by saveState().
	 */
	private void restoreSaved() {
		if (autoScroll == false) { return; }
		autoScroll = false;
		// ---
		setRow(savedX);
		setColumn(savedY);
		setSectionCount(anchorPos);
		if (baseline != null) {
			applyBounds((Point) (baseline));
		}
		setPaused(paused);
	}

	/**
	 * Saves the row, column, section count, bounds and paused flag.
	 */
	private void saveState() {
		autoScroll = true;
		savedX = getRow();
		savedY = getColumn();
		anchorPos = getSectionCount();
		if (baseline != null) {
			baseline.set(getBoundsCode());
		}
		paused = isPaused();
	}
}
