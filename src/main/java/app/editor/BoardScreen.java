/*
 * Runs a pooled selection screen where the player cycles through a configured list of items and
 * four check boxes mirror game flags; pressing start or confirm writes both back to the game.
 * onConfigure builds the pieces in order (level views and item list, then widgets, then input,
 * then the READY state and the toggle sync), and onDetach frees them. setState runs a short
 * cascade from PREPARE through RUN to EXIT or DONE, or opens a dialog for MENU, and onTick polls
 * the other screen through updateState until it reports done. Typed letters and digits feed a
 * rolling buffer that, when it equals one of seven fixed sequences, sets board flags, spawns a
 * feedback effect and starts an input cooldown.
 */
package app.editor;

import app.game.GameView;
import app.pool.LevelConfig;
import app.pool.Message;
import app.effect2.Board;
import app.pool2.Builder;
import app.pool2.Context;
import app.pool2.EmitterState;
import app.effect.ButtonScreen;
import app.scene.AnimatedSprite;
import app.scene.LayerBase;
import app.scene.Sprite;
import neat.crypt.ByteSource;
import neat.crypt.ObjectMap;
import neat.crypt.ObjectIterator;
import neat.crypt.ObjectList;
import neat.crypt.ReportBuilder;
import neat.geom.transform.Transform;
import neat.system.ObjectPool;
import neat.system.input.PooledKeyEvent;

/** Screen for choosing an item and game options; also reacts to typed key sequences. */
public class BoardScreen extends Prompt implements BodyListener, Engine {

	/**
	 * PREPARE and RUN are only passed through inside setState, which moves on to EXIT or DONE in
	 * the same call.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_PREPARE = 10;
	private static final int STATE_RUN = 11;
	private static final int STATE_EXIT = 12;
	private static final int STATE_DONE = 13;
	private static final int STATE_PAUSED = 20;
	private static final int STATE_MENU = 30;

	/**
	 * handleKey compares the whole typed buffer to each of these with equals, so a sequence fires
	 * only on an exact match.
	 */
	private static final ByteSource ButtonUp;
	private static final ByteSource ButtonLeft;
	private static final ByteSource ButtonRight;
	private static final ByteSource ButtonDown;
	private static final ByteSource ButtonFire;
	private static final ByteSource ButtonPause;
	private static final ByteSource ButtonMenu;

	private static final int MAX_SLOTS = 4;
	/**
	 * Stored in repeatCooldown after a matched sequence; onTick subtracts its elapsed argument
	 * from it, so it uses that argument's units.
	 */
	private static final int RESET_DELAY = 700;

	private static ObjectPool POOL;

	/**
	 * Only setState runs the side effects of a change; startGame, clearState and applyLevelConfig
	 * assign it directly.
	 */
	private int state;
	/**
	 * Set by pushSettings when the chosen item differs from the saved name; while set, entering
	 * RUN on a game with progress routes to EXIT instead of DONE, and that route clears it.
	 */
	private boolean pendingUpdate;

	// Visuals.
	private LayerBase primaryView = null;
	/**
	 * Snapshot of primaryView's transform at load time, composed with the screen transform in
	 * updateOverlays.
	 */
	private Transform primaryParams = null;
	private int selectedIndex;
	/**
	 * Index whose model was last pushed to the views; -1 after a load forces the next visible
	 * refresh to push item 0.
	 */
	private int lastIndex;
	private ObjectMap keyMap = null;
	/**
	 * Item keys in the config iterator's order; null means no level is loaded, which turns
	 * navigation, selection and currentItem into no-ops.
	 */
	private ObjectList keyList = null;
	private LayerBase secondaryView = null;
	private Transform secondaryParams = null;

	// Native widgets.
	private NativeWidget startButton = null;
	private NativeWidget confirmButton = null;
	private NativeWidget pauseButton = null;
	private NativeWidget nextButton = null;
	private NativeWidget nextAltButton = null;
	private NativeWidget prevButton = null;
	private NativeWidget soundToggle = null;
	private NativeWidget musicToggle = null;
	private NativeWidget vibrateToggle = null;
	private NativeWidget fullscreenToggle = null;

	// Input.
	private ByteSource lastKey = null;
	private int repeatCooldown;

	/** Returns a pooled screen set up with the given config. */
	public static BoardScreen create(Config config) {
		// Instances come from POOL, and delete hands them back to it.
		BoardScreen o = (BoardScreen) POOL.obtain();
		o.init(config);
		return o;
	}

	/** Returns the object to its pool. */
	public void delete() {
		POOL.release(this);
	}

	/**
	 * Clearing pendingUpdate keeps an item change from an earlier configuration from routing the
	 * next run to EXIT.
	 */
	private void applyLevelConfig(LevelConfig config) {
		clearState();

		state = STATE_IDLE;
		pendingUpdate = false;
	}

	private void clearState() {
		state = STATE_IDLE;
	}

	/** Goes back to the ready state unless the screen is idle. */
	public void startGame() {
		// Any state but IDLE is set straight to READY without setState, so no dialog, menu or
		// layout update follows.
		if (state == STATE_IDLE) {
			return;
		}

		state = STATE_READY;
		return;
	}

	private void setState(int newState) {
		// Ignoring a repeat of the current state also stops the nested calls below from looping.
		if (state == newState) {
			return;
		}

		int oldState = state;
		state = newState;
		switch (state) {
		case STATE_MENU:
			engine.showDialog();
			break;

		case STATE_PREPARE:
			setState(STATE_RUN);
			break;

		case STATE_RUN: {
			pushSettings();
			// Example: if the player changed the chosen item, pushSettings set pendingUpdate, so a
			// game with progress goes to EXIT and shows the item menu; otherwise the run ends at
			// DONE.
			if (pendingUpdate && engine.getGame().hasProgress()) {
				pendingUpdate = false;
				setState(STATE_EXIT);
				break;
			}

			setState(STATE_DONE);
			break;
		}

		case STATE_EXIT:
			engine.showItemMenu();
			break;
		}

		// Runs after nested setState calls return, so a PREPARE press refreshes the layout three
		// times: for the final state, RUN and PREPARE.
		updateLayout();
	}

	private void updateState(int elapsedTicks) {
		// Polled each tick; only EXIT and MENU wait on another screen.
		switch (state) {
		case STATE_EXIT: {
			// The class is loaded from the name table once and cached; if the engine has no such
			// screen the wait ends at once.
			ItemMenu sink = (ItemMenu) engine.getScreen(itemMenuClass != null ? itemMenuClass : (itemMenuClass = loadClass(encodedNames[4])));
			if (sink != null) {
				if (!sink.isDone()) {
					// Menu still open: stay in EXIT and check again next tick.
					break;
				}

				sink.close();
			}

			setState(STATE_DONE);
			return;
		}

		case STATE_MENU: {
			// Same wait for the dialog opened by MENU; once it is done or absent the screen
			// returns to READY.
			Dialog2 sink = (Dialog2) engine.getScreen(dialogClass != null ? dialogClass : (dialogClass = loadClass(encodedNames[3])));
			if (sink != null) {
				if (!sink.isDone()) {
					break;
				}

				sink.close();
			}

			setState(STATE_READY);
			return;
		}
		}
	}

	/** Returns true if the screen has finished its work. */
	public boolean isFinished() {
		return state == STATE_DONE;
	}

	/** Returns true if the game is paused. */
	public boolean isPaused() {
		return state == STATE_PAUSED;
	}

	/** As a prompt: the player started with the chosen item. */
	public boolean isAccepted() {
		return isFinished();
	}

	/** As a prompt: the player paused out of it. */
	public boolean isDeclined() {
		return isPaused();
	}

	private void syncToggles() {
		// Pairs each widget with a game flag: soundToggle the tutorial-shown flag, musicToggle
		// combat-active, vibrateToggle sound-enabled, fullscreenToggle music-enabled. Missing or
		// non-CheckBox widgets are left untouched.
		GameView game = engine.getGame();
		game.getGameState();
		boolean checked;

		// A null saved name keeps the current selection.
		ByteSource counterText = game.getSavedName();
		if (counterText != null) {
			selectItem(counterText);
		}

		if (soundToggle != null) {
			checked = game.isTutorialShown();
			if (soundToggle instanceof CheckBox) {
				((CheckBox) soundToggle).setSelected(checked);
			}
		}

		if (musicToggle != null) {
			checked = game.isCombatActive();
			if (musicToggle instanceof CheckBox) {
				((CheckBox) musicToggle).setSelected(checked);
			}
		}

		if (vibrateToggle != null) {
			checked = game.isSoundEnabled();
			if (vibrateToggle instanceof CheckBox) {
				((CheckBox) vibrateToggle).setSelected(checked);
			}
		}

		if (fullscreenToggle != null) {
			checked = game.isMusicEnabled();
			if (fullscreenToggle instanceof CheckBox) {
				((CheckBox) fullscreenToggle).setSelected(checked);
			}
		}
	}

	private boolean pushSettings() {
		// Inverse of syncToggles with the same pairs; a flag is written only when the widget
		// differs from the game, so refreshAll runs at most once and only on a change.
		GameView game = engine.getGame();
		game.getGameState();
		boolean changed = false;
		boolean current;
		boolean value;

		// Selected item.
		ByteSource counterText = game.getSavedName();
		ByteSource currentItem = currentItem();
		// A null current item never overwrites the saved name.
		if (currentItem != null && !currentItem.equals(counterText)) {
			game.setCounterAsString(currentItem);
			pendingUpdate = true;
			changed = true;
		}

		if (soundToggle != null) {
			current = game.isTutorialShown();
			if (soundToggle instanceof CheckBox) {
				value = ((CheckBox) soundToggle).isSelected();
				if (value != current) {
					game.setTutorialShown(value);
					changed = true;
				}
			}
		}

		if (musicToggle != null) {
			current = game.isCombatActive();
			if (musicToggle instanceof CheckBox) {
				value = ((CheckBox) musicToggle).isSelected();
				if (value != current) {
					game.setCombatActive(value);
					changed = true;
				}
			}
		}

		if (vibrateToggle != null) {
			current = game.isSoundEnabled();
			if (vibrateToggle instanceof CheckBox) {
				value = ((CheckBox) vibrateToggle).isSelected();
				if (value != current) {
					game.setSoundEnabled(value);
					changed = true;
				}
			}
		}

		if (fullscreenToggle != null) {
			current = game.isMusicEnabled();
			if (fullscreenToggle instanceof CheckBox) {
				value = ((CheckBox) fullscreenToggle).isSelected();
				if (value != current) {
					game.setMusicEnabled(value);
					changed = true;
				}
			}
		}

		// Notify observers when any setting changed.
		if (changed) {
			game.refreshAll();
			return true;
		}

		return false;
	}

	private void loadLevel(LevelConfig config) {
		// Frees any previous level first, so reloading leaks no layers, transforms or collections.
		releaseLevel();

		// Without a primary sprite or item table nothing is built; keyList stays null and no item
		// is shown.
		if (config.primarySprite == null || config.items == null) {
			return;
		}

		primaryView = getScene().createLayer(config.primarySprite);
		if (primaryView == null) {
			// An unloadable sprite is fatal; the message is a name-table prefix plus the sprite.
			throw new RuntimeException(encodedNames[2] + config.primarySprite);
		}

		primaryParams = Transform.obtain();
		if (primaryView != null) {
			primaryParams.set(primaryView.getTransform());
		}

		keyMap = ObjectMap.obtain();
		keyList = ObjectList.obtain();

		ObjectIterator it = config.items.keys();
		while (it.hasNext()) {
			ByteSource key = (ByteSource) it.next();
			ByteSource b = config.items.get(key);
			// Keys are copied separately for the map and the list, so each collection holds its
			// own object; releaseLevel clears both.
			keyMap.put(key.copy(), b.copy());
			keyList.add(key.copy());
		}

		it.delete();

		selectedIndex = 0;
		lastIndex = -1;

		// The secondary view is optional, but when named it must load, like the primary one.
		if (config.secondarySprite != null) {
			secondaryView = getScene().createLayer(config.secondarySprite);
			if (secondaryView == null) {
				throw new RuntimeException(encodedNames[1] + config.secondarySprite);
			}

			secondaryParams = Transform.obtain();
			if (secondaryView != null) {
				secondaryParams.set(secondaryView.getTransform());
			}
		}

		refreshView();
	}

	private void releaseLevel() {
		// Each resource is deleted and nulled, so repeated calls from loadLevel and onDetach are
		// harmless.
		if (primaryView != null) {
			primaryView.delete();
			primaryView = null;
		}

		if (primaryParams != null) {
			primaryParams.delete();
			primaryParams = null;
		}

		if (keyMap != null) {
			keyMap.clear();
			keyMap.delete();
			keyMap = null;
		}

		if (keyList != null) {
			keyList.clear();
			keyList.delete();
			keyList = null;
		}

		if (secondaryView != null) {
			secondaryView.delete();
			secondaryView = null;
		}

		if (secondaryParams != null) {
			secondaryParams.delete();
			secondaryParams = null;
		}
	}

	private void refreshView() {
		// View visibility is controlled by scale/fade effect — scale 0 means hidden.
		boolean showView = isVisible();
		float scale = getScale();
		// Zero scale hides the views even when the screen reports itself visible.
		if (scale == 0f) {
			showView = false;
		}

		if (!showView) {
			if (primaryView != null) {
				primaryView.setEnabled(false);
			}
			if (secondaryView != null) {
				secondaryView.setEnabled(false);
			}
		} else {
			ByteSource item = null;
			// The model is looked up only when the selection moved since the last push, so a
			// change made while hidden is applied on the next visible refresh.
			if (lastIndex != selectedIndex && keyList != null) {
				lastIndex = selectedIndex;
				// lastIndex advances even for an out-of-range index; item then stays null and the
				// models are untouched.
				if (selectedIndex >= 0 && selectedIndex < keyList.size()) {
					ByteSource key = (ByteSource) keyList.get(selectedIndex);
					item = (ByteSource) keyMap.get(key);
				}
			}

			if (primaryView != null) {
				if (item != null && primaryView instanceof AnimatedSprite) {
					((AnimatedSprite) primaryView).setModelFromKey(item);
				}

				if (primaryView instanceof Sprite) {
					// Any scale other than 1 goes to setFade, so sprites fade along with the
					// screen's scale.
					if (scale == 1f) {
						((Sprite) primaryView).resetScale();
					} else {
						((Sprite) primaryView).setFade(scale);
					}
				}

				primaryView.setEnabled(true);
			}

			if (secondaryView != null) {
				if (item != null && secondaryView instanceof AnimatedSprite) {
					((AnimatedSprite) secondaryView).setModelFromKey(item);
				}

				if (secondaryView instanceof Sprite) {
					if (scale == 1f) {
						((Sprite) secondaryView).resetScale();
					} else {
						((Sprite) secondaryView).setFade(scale);
					}
				}

				secondaryView.setEnabled(true);
			}
		}

		// Positions are recomputed on every call, visible or not.
		updateOverlays();
	}

	private final void updateOverlays() {
		// Each position is the load-time transform multiplied by the current screen transform,
		// built in a temporary released right after.
		if (primaryView != null) {
			// Compose layout with the screen transform.
			Transform c = Transform.obtain();
			c.multiply(primaryParams);
			c.multiply(getScreenTransform());
			primaryView.setPosition(c);
			c.delete();
		}

		if (secondaryView != null) {
			// Compose layout with the screen transform.
			Transform c = Transform.obtain();
			c.multiply(secondaryParams);
			c.multiply(getScreenTransform());
			secondaryView.setPosition(c);
			c.delete();
		}
	}

	private void previousItem() {
		if (keyList == null) {
			return;
		}

		selectedIndex--;
		// Wraps to the last item; with three items index 0 becomes -1, then 2. With an empty list
		// it ends at -1, which currentItem treats as no item.
		if (selectedIndex < 0) {
			selectedIndex = keyList.size() - 1;
		}

		refreshView();
		return;
	}

	private void nextItem() {
		if (keyList == null) {
			return;
		}

		selectedIndex++;
		// With three items index 2 wraps to 0.
		if (selectedIndex >= keyList.size()) {
			selectedIndex = 0;
		}

		refreshView();
	}

	private void selectItem(ByteSource key) {
		if (key == null || keyList == null) {
			return;
		}

		// The first matching key wins; with no match the selection is kept but the view still
		// refreshes.
		for (int i = 0; i < keyList.size(); i++) {
			if (key.equals((ByteSource) keyList.get(i))) {
				selectedIndex = i;
				break;
			}
		}

		refreshView();
	}

	private ByteSource currentItem() {
		if (keyList == null) {
			return null;
		}

		// Returns the key, not the mapped value; pushSettings writes this as the game's counter.
		if (selectedIndex >= 0 && selectedIndex < keyList.size()) {
			return (ByteSource) keyList.get(selectedIndex);
		}

		return null;
	}

	private void bindButtons(LevelConfig config) {
		// Only widgets named in the config are created; the rest stay null, and every caller
		// checks for null.
		releaseButtons();

		if (config.startButton != null) {
			startButton = createWidget(config.startButton);
		}

		if (config.confirmButton != null) {
			confirmButton = createWidget(config.confirmButton);
		}

		if (config.pauseButton != null) {
			pauseButton = createWidget(config.pauseButton);
		}

		if (config.nextButton != null) {
			nextButton = createWidget(config.nextButton);
		}

		if (config.nextAltButton != null) {
			nextAltButton = createWidget(config.nextAltButton);
		}

		if (config.prevButton != null) {
			prevButton = createWidget(config.prevButton);
		}

		if (config.soundToggle != null) {
			soundToggle = createWidget(config.soundToggle);
		}

		if (config.musicToggle != null) {
			musicToggle = createWidget(config.musicToggle);
		}

		if (config.vibrateToggle != null) {
			vibrateToggle = createWidget(config.vibrateToggle);
		}

		if (config.fullscreenToggle != null) {
			fullscreenToggle = createWidget(config.fullscreenToggle);
		}

		// Starts in the unpaused layout: start enabled, confirm disabled.
		applyMode(false);
	}

	private void releaseButtons() {
		if (startButton != null) {
			startButton.delete();
			startButton = null;
		}

		if (confirmButton != null) {
			confirmButton.delete();
			confirmButton = null;
		}

		if (pauseButton != null) {
			pauseButton.delete();
			pauseButton = null;
		}

		if (nextButton != null) {
			nextButton.delete();
			nextButton = null;
		}

		if (nextAltButton != null) {
			nextAltButton.delete();
			nextAltButton = null;
		}

		if (prevButton != null) {
			prevButton.delete();
			prevButton = null;
		}

		if (soundToggle != null) {
			soundToggle.delete();
			soundToggle = null;
		}

		if (musicToggle != null) {
			musicToggle.delete();
			musicToggle = null;
		}

		if (vibrateToggle != null) {
			vibrateToggle.delete();
			vibrateToggle = null;
		}

		if (fullscreenToggle != null) {
			fullscreenToggle.delete();
			fullscreenToggle = null;
		}
	}

	private void updateLayout() {
		refreshAllViews();
	}

	final void applyMode(boolean paused) {
		if (startButton != null) {
			startButton.setEnabled(!paused);
		}

		if (confirmButton != null) {
			confirmButton.setEnabled(paused);
		}
	}

	/** Handles button press. */
	public void attachTo(NativeWidget widget) {
		// Start and confirm both enter PREPARE, which writes the settings and ends at EXIT or DONE
		// within this call.
		if (widget == startButton || widget == confirmButton) {
			setState(STATE_PREPARE);
		}

		if (widget == pauseButton) {
			// PAUSED makes isPaused and isDeclined report true.
			setState(STATE_PAUSED);
		}

		if (widget == nextButton || widget == nextAltButton) {
			nextItem();
		}

		if (widget == prevButton) {
			previousItem();
		}
	}

	/** Not used by this screen. */
	public void detachFrom(NativeWidget widget) {
	}

	/** Handles button removal — drops stale references. */
	public void unbind(NativeWidget widget) {
		// References are cleared without deleting, so releaseButtons won't delete an already
		// removed widget.
		if (widget == startButton) {
			startButton = null;
		}

		if (widget == confirmButton) {
			confirmButton = null;
		}

		if (widget == pauseButton) {
			pauseButton = null;
		}

		if (widget == nextButton) {
			nextButton = null;
		}

		if (widget == nextAltButton) {
			nextAltButton = null;
		}

		if (widget == prevButton) {
			prevButton = null;
		}

		if (widget == soundToggle) {
			soundToggle = null;
		}

		if (widget == musicToggle) {
			musicToggle = null;
		}

		if (widget == vibrateToggle) {
			vibrateToggle = null;
		}

		if (widget == fullscreenToggle) {
			fullscreenToggle = null;
		}
	}

	/** Toggle states are read when the settings are saved. */
	public void onSelectionChanged(CheckBox toggle, boolean checked) {
	}

	private void resetInput() {
		// Drops the typed buffer and reopens input at once; runs on every configure.
		releaseLastKey();
		repeatCooldown = 0;
	}

	private void releaseLastKey() {
		if (lastKey != null) {
			lastKey.delete();
			lastKey = null;
		}
	}

	private void reduceCooldown(int factor) {
		if (repeatCooldown <= 0) {
			return;
		}

		// Example: from 700 with ticks of 300 the cooldown goes 400, 100, then clamps to 0.
		repeatCooldown -= factor;

		if (repeatCooldown <= 0) {
			repeatCooldown = 0;
		}
	}

	private boolean handleKey(PooledKeyEvent event) {
		// During the cooldown every key is refused, so onKeyDown reports it unhandled.
		if (repeatCooldown > 0) {
			return false;
		}

		int keyCode = event.keyChar;
		char target = 0;

		// Upper-case letters fold to lower case so sequences match regardless of shift; any other
		// key returns false without touching the buffer.
		if ((keyCode >= 'a' && keyCode <= 'z') || (keyCode >= '0' && keyCode <= '9')) {
			target = (char) keyCode;
		} else if (keyCode >= 'A' && keyCode <= 'Z') {
			target = Character.toLowerCase((char) keyCode);
		} else {
			return false;
		}

		ReportBuilder b = ReportBuilder.obtain();

		// Keep only the last typed characters before appending the new one.
		if (lastKey != null) {
			// Caps the buffer at four characters: with four or more, only the last three are kept
			// before appending. Example: "abcd" plus 'e' gives "bcde"; "ab" plus 'c' gives "abc".
			if (lastKey.length() >= 4) {
				ByteSource t = lastKey.substring(lastKey.length() - 3);
				b.append(t);
				t.delete();
			} else {
				b.append(lastKey);
			}

			lastKey.delete();
			lastKey = null;
		}

		b.appendChar(target);
		lastKey = b.build();

		Board c = engine.getBoard();
		// With no board the character stays in the buffer but the key counts as unhandled.
		if (c == null) {
			return false;
		}

		boolean matched = false;

		if (lastKey.equals(ButtonUp)) {
			c.setUpHeld(true);
			matched = true;
		} else if (lastKey.equals(ButtonLeft)) {
			// Left and right exclude each other: holding one clears the other.
			c.setRightHeld(false);
			c.setLeftHeld(true);
			matched = true;
		} else if (lastKey.equals(ButtonRight)) {
			c.setLeftHeld(false);
			c.setRightHeld(true);
			matched = true;
		} else if (lastKey.equals(ButtonDown)) {
			c.setDownHeld(true);
			matched = true;
		} else if (lastKey.equals(ButtonFire)) {
			c.setFireHeld(true);
			matched = true;
		} else if (lastKey.equals(ButtonPause)) {
			c.clearFlags();
			matched = true;
		} else if (lastKey.equals(ButtonMenu)) {
			// The menu sequence opens the dialog only from READY, yet still counts as a match and
			// starts the cooldown.
			if (state == STATE_READY) {
				setState(STATE_MENU);
			}

			matched = true;
		}

		if (matched) {
			Context ctx = engine.getEffects();
			if (ctx != null) {
				Builder b2 = ctx.getEmitter(ButtonScreen.keyTitle);
				if (b2 != null) {
					b2.attach(getScene());

					EmitterState s = b2.getState();
					if (s != null) {
						// Spawn keypress feedback particle at a pseudo-random slot.
						int rnd = engine.random(200);
						// Example: if random(200) gives 40, keyScale is 290 and keyLimit 150 + 20
						// = 170.
						s.setParam(ButtonScreen.keyScale, 50 + 200 + rnd);
						s.setParam(ButtonScreen.keyLimit, 100 + 50 + rnd / 2);

						Transform v = Transform.obtain();

						// The effect lands at x = 120 + random(560), y = 120 + random(360), depth
						// 50; the temporary transform is released after handing it over.
						int offset = engine.random(560);
						int x = 60 + 60 + offset;
						offset = engine.random(360);
						int y = 60 + 60 + offset;
						v.setTranslation(x, y, 50L);

						s.setTransform(v);
						v.delete();

						s.setActive(true);
						s.start();
					}
				}
			}

			// Only a match starts the cooldown, so plain typing is not throttled; the buffer is
			// kept.
			repeatCooldown = RESET_DELAY;
		}

		// Any accepted letter or digit counts as handled, matched or not, when a board exists.
		return true;
	}

	protected void onPrepare() {
		super.onPrepare();
	}

	protected void onScale(float elapsedTime) {
		super.onScale(elapsedTime);
		// Re-applies visibility and fade on each scale step.
		refreshView();
	}

	protected boolean canClose() {
		return true;
	}

	protected void onRefresh() {
		super.onRefresh();
		// Keeps the views aligned with the screen transform after a refresh.
		updateOverlays();
	}

	/** Sets the screen up from its level config. */
	protected void onConfigure(Message config) {
		super.onConfigure(config);

		if (!(config instanceof LevelConfig)) {
			// Any other message type throws, with a name-table prefix before the message.
			throw new RuntimeException(encodedNames[0] + config);
		}

		LevelConfig c = (LevelConfig) config;

		// syncToggles runs last because it selects the saved item in the list from loadLevel and
		// sets the check boxes from bindButtons; earlier it would find them null and do nothing.
		applyLevelConfig(c);
		loadLevel(c);
		bindButtons(c);
		resetInput();

		setState(STATE_READY);
		syncToggles();
	}

	/** Frees the resources held by the screen. */
	protected void onDetach() {
		// Frees views, collections, widgets and the typed buffer before the parent detaches.
		clearState();
		releaseLevel();
		releaseButtons();
		releaseLastKey();
		super.onDetach();
	}

	protected void onUpdate() {
		super.onUpdate();
		refreshView();
	}

	/** Called on each tick. */
	protected void onTick(int elapsedTime) {
		super.onTick(elapsedTime);
		// State polling runs before the cooldown shrinks; both get the same elapsed value.
		updateState(elapsedTime);
		reduceCooldown(elapsedTime);
	}

	protected void onReset() {
		super.onReset();
	}

	/** Called on keyboard input events. */
	protected boolean onKeyDown(PooledKeyEvent event) {
		// Call parent implementation first.
		if (super.onKeyDown(event)) {
			return true;
		}

		// handleKey sees only keys the parent did not consume.
		return handleKey(event);
	}
	private static char[] decodeChars(String s) { char[] a = s.toCharArray(); if (a.length < 2) a[0] ^= (char) 95; return a; }
    /**
     * XORs each character with one of five keys picked by its index modulo 5, then interns the
     * string.
     */
    private static String decodeString(char[] a) { for (int i = 0; i < a.length; i++) { char p = a[i]; int k; switch (i % 5) { default: k = 95; break; case 1: k = 17; break; case 2: k = 71; break; case 3: k = 86; break; case 0: k = 30; break; } a[i] = (char) (p ^ k); } return new String(a).intern(); }
    private static Class  selfClass;
    /**
     * Entries 0 to 2 prefix error messages, 3 and 4 name the dialog and item-menu classes, and 5
     * names the pooled class.
     */
    private static String[] encodedNames;
    private static Class  itemMenuClass;
    private static Class  dialogClass;
    /**
     * A missing class becomes a NoClassDefFoundError carrying the same message.
     */
    static Class loadClass(String name) { try { return Class.forName(name); } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); } }
    static { encodedNames = new String[] { decodeString(decodeChars("p~3v>>}\" :r153<qc#l\u007F")),decodeString(decodeChars("p~g%*}yg&-{g.3(>}&/:l+g")),decodeString(decodeChars("p~g%*}yg?+{|g:>gt5l\u007F")),decodeString(decodeChars("\u007Fa7x:zx39-0U.73qvu")),decodeString(decodeChars("\u007Fa7x:zx39-0X332St)#")),decodeString(decodeChars("\u007Fa7x:zx39-0S(7-zB$$:{\u007F"))};ButtonUp = ByteSource.from(decodeString(decodeChars("y~2&")));ButtonLeft = ByteSource.from(decodeString(decodeChars("rt!\"")));ButtonRight = ByteSource.from(decodeString(decodeChars("lx33")));ButtonDown = ByteSource.from(decodeString(decodeChars("z~08")));ButtonFire = ByteSource.from(decodeString(decodeChars("xx53")));ButtonPause = ByteSource.from(decodeString(decodeChars("me(&")));ButtonMenu = ByteSource.from(decodeString(decodeChars("st)#")));POOL = new ObjectPool((selfClass != null) ? selfClass : (selfClass = loadClass(encodedNames[5]))); }
}
