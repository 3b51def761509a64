/*
 * Drives the audio of a scene. When given a SceneNode definition, it creates one ShapeFactory view
 * per clip in GameManager and then tracks two of them at a time, on an active track and a next
 * track. switchToIndex picks the clip for a slot and moves the old active clip onto the next track
 * so it can finish or fade, playIndex starts the chosen clip, and setSlotVisible or halt pause or
 * stop it. updateStates steps both tracks' state machines against each channel's loading and
 * audible flags, and most public methods call it before and after their own changes. tick, through
 * advance, fades the overall volume and any paused clip by elapsed time.
 */
package app.game;

import app.core.CacheAccessor;
import app.view.View;
import neat.dump.core.Command;
import app.effect2.Board;
import app.pool3.SceneNode;
import app.page.ShapeFactory;
import app.page.element.ShapeElement;
import neat.crypt.ByteSource;
import neat.crypt.ObjectIterator;
import neat.crypt.ObjectList;
import neat.crypt.PacketCodec;
import neat.crypt.dump.DumpList;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.geom.Fixed;
import neat.system.ObjectPool;

public class Sequencer extends Channel implements CacheAccessor {
	// playback states of the active and the next channel
	private static final int STATE_IDLE = 0;
	private static final int STATE_WAITING = 1;
	private static final int STATE_STARTING = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_STOPPING = 4;
	private static final int STATE_PAUSED = 5;
	private static final int STATE_ENDED = 6;
	// slot indices accepted by switchToIndex and playIndex
	public static final int NO_SLOT = -1;
	public static final int SLOT_0 = 0;
	public static final int SLOT_1 = 1;
	public static final int SLOT_2 = 2;
	public static final int SLOT_3 = 3;
	public static final int SLOT_4 = 4;
	public static final int SLOT_5 = 5;
	public static final int SLOT_6 = 6;
	public static final int SLOT_7 = 7;
	public static final int SLOT_8 = 8;
	/**
	 * Shared pool of Sequencer instances, built in the static initializer; obtain and delete go
	 * through it.
	 */
	private static ObjectPool pool;
	/**
	 * Each load step runs once per definition; reuse clears all four flags, while unloadAll clears
	 * only the first two.
	 */
	private boolean introLoaded;
	private boolean outroLoaded;
	private boolean setupDone;
	private boolean finishDone;
	/**
	 * Active track: the handle is a copy owned here and released when replaced or stopped, the
	 * index is the slot it was chosen for, the alpha is the fade volume used while PAUSED, and
	 * wasVisible is the audible flag seen at the last updateStates.
	 */
	private ByteSource activeHandle = null;
	private int activeIndex;
	private int activeState;
	private int extraState;
	private boolean activeWasVisible;
	private float activeAlpha;
	/**
	 * Next track, with the same meaning; it usually holds the previous active clip while that clip
	 * finishes or fades, and swapActiveAndNext exchanges the two tracks as a unit.
	 */
	private ByteSource nextHandle = null;
	private int nextIndex;
	private int nextState;
	private int spareIndex;
	private boolean nextWasVisible;
	private float nextAlpha;
	/**
	 * Position in cycleList for slot 1; cursorAdvance is set once a slot 1 clip is heard playing,
	 * so the following slot 1 request moves on to the next clip.
	 */
	private int cursor;
	private boolean cursorAdvance;
	private ObjectList cycleList = null;
	/**
	 * Overall volume from 0 to 1, passed to the director's setVolume; loadFinish starts it at 0 so
	 * that advance fades it in.
	 */
	private float blendProgress;
	/**
	 * Stops every playing channel, then hides both tracks, which moves them to PAUSED or ENDED.
	 */
	public void halt() {
		stopAllChannels();
		setVisible(false);
	}
	/**
	 * Runs once per definition and then calls loadSetup, so the slot 0 clip is created right after
	 * the intro clips.
	 */
	private void loadIntro() {
		if (introLoaded) return; introLoaded = true;
		SceneNode n = (SceneNode) getDefinition();
		if (n.introClips!=null) {
			ObjectIterator i = n.introClips.values();
			while (i.hasNext()) {
				applyClip((Handle) i.next());
			}
			i.delete();
		}
		loadSetup();
	}
	/**
	 * Follows the same pattern as loadIntro for the outro list, then calls loadFinish, which
	 * creates the remaining slot clips and resets the tracks.
	 */
	private void loadOutro() {
		if (outroLoaded) return; outroLoaded = true;
		SceneNode n = (SceneNode) getDefinition();
		if (n.outroClips!=null) {
			ObjectIterator i = n.outroClips.values();
			while (i.hasNext()) {
				applyClip((Handle) i.next());
			}
			i.delete();
		}
		loadFinish();
	}
	/**
	 * Removes every ShapeFactory view held by GameManager, not only those this instance created,
	 * then releases the track handles and the cycle list; setupDone and finishDone stay set until
	 * reuse.
	 */
	private void unloadAll() {
		ObjectIterator it = GameManager.views();
		while (it.hasNext()) {
			View view = (View) it.next();
			if (view instanceof ShapeFactory) {
				GameManager.remove(view);
			}
		}
		it.delete();
		introLoaded = false;
		outroLoaded = false;
		clearHandles();
	}
	public boolean isOutroLoaded() {
		return outroLoaded;
	}
	/**
	 * Clips are keyed by name in GameManager, so a clip already created from an earlier list is
	 * skipped; this lets the intro, outro and slot lists share clips.
	 */
	private void applyClip(Handle clip) {
		if (GameManager.contains(clip.name)) {
			return;
		}
		// A loaded element that is not a ShapeElement is released at once; a null result is
		// ignored.
		Shadow e = clip.load();
		if (e instanceof ShapeElement) {
			View view = GameManager.create(
					(ShapeElement) e);
			if ((view==null) || !(view instanceof ShapeFactory)) {
				throw new RuntimeException(
						messages[1]+e);
			}
			ShapeFactory channel = (ShapeFactory) view;
			// Effects take the fx switch and level and never loop; every other clip counts as
			// music and takes the mix switch and level, which applyGlobalState can later refresh.
			if (channel.isEffect()) {
				channel.setEnabled(isFxActive());
				channel.setBaseVolume(getFxLevel());
				channel.setLooping(false);
			} else {
				channel.setEnabled(isMixActive());
				channel.setBaseVolume(getMixLevel());
			}
		} else if (e!=null) {
			e.delete();
		}
	}
	/**
	 * Returns null for a null handle, or when the view under that handle is absent or is not a
	 * ShapeFactory; every caller here treats null as nothing to do.
	 */
	public ShapeFactory getChannel(ByteSource handle) {
		if (handle==null) return null;
		View view = GameManager.get(handle);
		if ((view==null) || !(view instanceof ShapeFactory)) return null;
		return (ShapeFactory) view;
	}
	public void startChannel(ByteSource handle) {
		ShapeFactory channel = getChannel(handle);
		if (channel!=null) channel.play();
	}
	public void stopChannel(ByteSource handle) {
		ShapeFactory channel = getChannel(handle);
		if (channel!=null) channel.stop();
	}
	/**
	 * Starts the handle at the index GameManager.random returns for the list size; a null or empty
	 * list does nothing.
	 */
	public void startRandom(ObjectList handles) {
		if (handles==null) return;
		if (handles.size()==0) return;
		int i = GameManager.random(handles.size());
		startChannel((ByteSource) handles.get(i));
	}
	public void stopAll(ObjectList handles) {
		if (handles==null) return;
		if (handles.size()==0) return;
		ObjectIterator it = handles.iterator();
		while (it.hasNext()) {
			stopChannel((ByteSource) it.next());
		}
		it.delete();
	}
	/**
	 * Only channels that report isPlaying are stopped; the track states are not changed here.
	 */
	public void stopAllChannels() {
		ObjectIterator it = GameManager.views();
		while (it.hasNext()) {
			View view = (View) it.next();
			if ((view instanceof ShapeFactory) &&
					((ShapeFactory) view).isPlaying()) {
				((ShapeFactory) view).stop();
			}
		}
		it.delete();
	}
	private boolean isMixActive() {
		return getDirector().isMixEnabled();
	}
	public boolean isActive(ByteSource handle) {
		ShapeFactory channel = getChannel(handle);
		return channel==null?false:channel.isPlaying();
	}
	public boolean isFinished(ByteSource handle) {
		ShapeFactory channel = getChannel(handle);
		return channel==null?false:channel.isFinished();
	}
	/**
	 * Mix volume is a percentage, so 75 gives 0.75; with mix disabled the level is 0 whatever the
	 * setting.
	 */
	private float getMixLevel() {
		if (!isMixActive()) return 0;
		return getDirector().getMixVolume()/100.0f;
	}
	public void setChannelVolume(ByteSource handle, float level) {
		ShapeFactory channel = getChannel(handle);
		if (channel!=null) channel.setVolume(level);
	}
	/**
	 * Reapplies the mix switch and level to all non-effect channels, so music that already exists
	 * follows the director's current mix settings.
	 */
	final void applyGlobalState() {
		boolean b = isMixActive();
		float f = getMixLevel();
		ObjectIterator it = GameManager.views();
		while (it.hasNext()) {
			View view = (View) it.next();
			if (view instanceof ShapeFactory) {
				ShapeFactory channel = (ShapeFactory) view;
				if (!channel.isEffect()) {
					channel.setEnabled(b);
					channel.setBaseVolume(f);
				}
			}
		}
		it.delete();
	}
	/**
	 * Returns a new pooled list holding copies of every value, owned by the caller; null or empty
	 * input gives null rather than an empty list.
	 */
	public ObjectList collectHandles(DumpList d) {
		if (d==null) return null;
		if (d.isEmpty()) return null;
		ObjectList r = ObjectList.obtain();
		ObjectIterator i = d.values();
		while (i.hasNext()) {
			r.add(((ByteSource) i.next()).copy());
		}
		i.delete();
		return r;
	}
	// starts the entry whose key matches the slot, else the nearest lower one, else the highest
	public void cueNearest(DumpList d, int slot) {
		// Keys that do not parse as integers are skipped, and an exact match ends the search. A
		// key above the slot is taken only while nothing has been chosen. A key below the slot
		// replaces the choice when it is higher than the choice, or when the choice lies above the
		// slot. With keys 2, 5, 8 in that order and slot 6, the choice goes 2 then 5, and 8 is
		// refused, so 5 plays. With slot 1, 2 is taken and nothing replaces it.
		int bestSlot = NO_SLOT;
		ByteSource bestId = null;
		ObjectIterator it = d.keys();
		while (it.hasNext()) {
			ByteSource id = (ByteSource) it.next();
			int s = PacketCodec.toInt(id, NO_SLOT);
			if (s==NO_SLOT) continue;
			if (s==slot) {
				bestSlot = s;
				bestId = id;
				break;
			}
			boolean b = false;
			if (s>slot) {
				b = bestSlot==NO_SLOT;
			} else {
				b = s>bestSlot || bestSlot>=slot;
			}
			if (b) {
				bestSlot = s;
				bestId = id;
			}
		}
		it.delete();
		if (bestSlot==NO_SLOT) return;
		// The value stored under the chosen key, not the key itself, is the handle that gets
		// started; a missing value does nothing.
		ByteSource id = (ByteSource) d.get(bestId);
		if (id!=null) startChannel(id);
	}
	private void onIndexChanged(int delta) {
	}
	/**
	 * The flag is set before the audio check, so with audio disabled setup still counts as done,
	 * and isReady can be true with no clips created.
	 */
	private void loadSetup() {
		if (setupDone) return; setupDone = true;
		SceneNode n = (SceneNode) getDefinition();
		if (!GameManager.isAudioEnabled()) return;
		if (n.slot0Clip!=null) {
			applyClip(n.slot0Clip);
		}
	}
	/**
	 * Creates the remaining slot clips in a fixed order, rebuilds cycleList from the slot 1 clips
	 * and hands it to the board, then resets both tracks, the cursor and the overall volume.
	 */
	private void loadFinish() {
		if (finishDone) return; finishDone = true;
		SceneNode n = (SceneNode) getDefinition();
		if (GameManager.isAudioEnabled()) {
			if (n.slot5Clip!=null) applyClip(n.slot5Clip);
			if (n.slot4Clip!=null) applyClip(n.slot4Clip);
			if (n.slot2Clip!=null) applyClip(n.slot2Clip);
			if (n.slot3Clip!=null) applyClip(n.slot3Clip);
			// cycleList keeps copies of the slot 1 clip names in list order; an existing list is
			// emptied rather than replaced.
			if (n.slot1Clips!=null) {
				if (cycleList==null) {
					cycleList = ObjectList.obtain();
				} else {
					cycleList.destroyAll();
				}
				ObjectIterator i = n.slot1Clips.values();
				while (i.hasNext()) {
					Handle c = (Handle) i.next();
					applyClip(c);
					if (c.name!=null) cycleList.add(c.name.copy());
				}
				i.delete();
				// The board receives cycleList itself, the same object that getHandleForSlot later
				// reads.
				Board board = getDirector().getMapView();
				if (board!=null) board.onStart(cycleList);
			}
			if (n.boardClips!=null) {
				ObjectIterator i = n.boardClips.values();
				while (i.hasNext()) {
					applyClip((Handle) i.next());
				}
				i.delete();
			}
			if (n.slot7Clip!=null) applyClip(n.slot7Clip);
			if (n.slot8Clip!=null) applyClip(n.slot8Clip);
		}
		// These resets run even with audio disabled; the volume starts at 0, so advance fades it
		// in once either track leaves IDLE.
		activeState = STATE_IDLE;
		nextState = STATE_IDLE;
		blendProgress = 0.0f;
		getDirector().setVolume(blendProgress);
		cursor = SLOT_0;
		cursorAdvance = false;
	}
	/**
	 * Releases both track handles and the cycle list and sets both tracks to IDLE; a later call
	 * finds nothing left to release.
	 */
	private void clearHandles() {
		activeState = STATE_IDLE;
		if (activeHandle!=null) {
			activeHandle.delete();
			activeHandle = null;
		}
		nextState = STATE_IDLE;
		if (nextHandle!=null) {
			nextHandle.delete();
			nextHandle = null;
		}
		if (cycleList!=null) {
			cycleList.destroyAll();
			cycleList.delete();
			cycleList = null;
		}
	}
	/**
	 * True once loadSetup and loadFinish have both run, which setDefinition triggers; until then
	 * no slot resolves to a handle.
	 */
	public boolean isReady() {
		return finishDone &&
				setupDone;
	}
	/**
	 * Resolves a slot to a clip name owned by the definition or by cycleList, so a caller copies
	 * it before keeping it. An unknown slot, or a sequencer that is not ready, gives null, and
	 * slot 0 also rewinds the slot 1 cursor.
	 */
	private ByteSource getHandleForSlot(int slot) {
		if (!isReady()) return null;
		SceneNode n = (SceneNode) getDefinition();
		ByteSource handle = null; Handle clip = null;
		switch (slot) {
			case SLOT_0:
				clip = n.slot0Clip;
				cursor = 0;
				break;
			case SLOT_1:
				DumpList e = null;
				// While the board is present and active, slot 1 picks a random board clip instead
				// of the next cycle clip.
				Board board = getDirector().getMapView();
				if (board!=null && board.isActive()) e = n.boardClips;
				if (e!=null) {
					Handle best = (Handle) e.valueAt(
							GameManager.random(e.size()));
					handle = best.name;
					break;
				}
				if (cycleList == null || cycleList.size()==0) {
					break;
				}
				// The cursor moves one step only when a slot 1 clip has been heard since the last
				// request, and it wraps to 0: with three clips and the cursor at 2, it becomes 0.
				if (cursorAdvance) {
					cursorAdvance = false;
					cursor++;
					if (cursor>=cycleList.size()) cursor = 0;
				}
				slot = cursor % cycleList.size();
				handle = (ByteSource) cycleList.get(slot);
				break;
			case SLOT_2:
				clip = n.slot2Clip;
				break;
			case SLOT_3:
				clip = n.slot3Clip;
				break;
			case SLOT_4:
				clip = n.slot4Clip;
				break;
			case SLOT_5:
				clip = n.slot5Clip;
				break;
			case SLOT_6:
				clip = n.slot5Clip;
				break;
			case SLOT_7:
				clip = n.slot7Clip;
				break;
			case SLOT_8:
				clip = n.slot8Clip;
				break;
		}
		if (clip!=null) handle = clip.name;
		return handle;
	}
	/**
	 * Exchanges all five fields of the two tracks together, so each handle stays paired with its
	 * own state, index, alpha and audible flag.
	 */
	private void swapActiveAndNext() {
		int oldState = activeState;
		int oldIndex = activeIndex;
		ByteSource oldHandle = activeHandle;
		float oldAlpha = activeAlpha;
		boolean oldWasVisible = activeWasVisible;
		activeState = nextState;
		activeIndex = nextIndex;
		activeHandle = nextHandle;
		activeAlpha = nextAlpha;
		activeWasVisible = nextWasVisible;
		nextState = oldState;
		nextIndex = oldIndex;
		nextHandle = oldHandle;
		nextAlpha = oldAlpha;
		nextWasVisible = oldWasVisible;
	}
	/**
	 * After the swap, the old active clip sits on the next track to finish or fade, and whatever
	 * was on the next track is stopped and its handle released, unless that track was already
	 * IDLE.
	 */
	private void finishActive() {
		swapActiveAndNext();
		if (activeState!=STATE_IDLE) {
			activeState = STATE_IDLE;
			ShapeFactory channel = getChannel(activeHandle);
			if (channel!=null) channel.stop();
			if (activeHandle!=null) {
				activeHandle.delete();
				activeHandle = null;
			}
		}
	}
	/**
	 * Steps the active track first, then the next track, and a track whose channel has gone is
	 * reset to IDLE with its handle freed. On the active track, WAITING becomes PLAYING once the
	 * clip has loaded. STARTING plays the clip and becomes STOPPING once it has loaded, unless the
	 * next track is PAUSED. STOPPING follows the audible flag, and PAUSED stops the clip and ends
	 * it when it is no longer audible.
	 */
	private void updateStates() {
		if (activeState!=STATE_IDLE) {
			ShapeFactory channel = getChannel(activeHandle);
			if (channel==null) {
				activeState = STATE_IDLE;
				if (activeHandle!=null) {
					activeHandle.delete();
					activeHandle = null;
				}
			} else {
				boolean v = channel.isAudible();
				switch (activeState) {
					case STATE_WAITING:
						if (!channel.isLoading()) activeState = STATE_PLAYING;
						break;
					case STATE_STARTING:
						if (!channel.isLoading() && nextState!=STATE_PAUSED) {
							if (v) channel.play();
							activeState = STATE_STOPPING;
							activeAlpha = 1.0f;
						}
						break;
					case STATE_STOPPING:
						// While audible, the channel is started only on the change from inaudible,
						// so repeated calls do not restart it; losing audibility stops it once.
						if (v) {
							// Marks that a slot 1 clip played, so the next slot 1 request advances
							// the cycle.
							if (!cursorAdvance &&
									activeIndex==SLOT_1) {
								cursorAdvance = true;
							}
							if (!activeWasVisible) channel.play();
							channel.setVolume(activeAlpha);
						} else {
							if (activeWasVisible) channel.stop();
						}
						break;
					case STATE_PAUSED:
						if (!v) {
							channel.stop();
							activeState = STATE_ENDED;
						} else {
							channel.setVolume(activeAlpha);
						}
						break;
					case STATE_IDLE: default: break;
				}
				// Recorded after the switch, so the STOPPING branch compares against the value
				// from the previous call.
				activeWasVisible = v;
			}
		}
		// While the active clip is STOPPING, a next clip in STOPPING or PAUSED is stopped and set
		// to ENDED. While the active clip is STARTING, the next clip is held PAUSED so its fade
		// goes on, and that in turn holds the active clip's start until the fade ends.
		if (nextState!=STATE_IDLE) {
			ShapeFactory channel = getChannel(nextHandle);
			if (channel==null) {
				nextState = STATE_IDLE;
				if (nextHandle!=null) {
					nextHandle.delete();
					nextHandle = null;
				}
			} else {
				nextWasVisible = channel.isAudible();
				switch (nextState) {
					case STATE_STOPPING:
					case STATE_PAUSED:
						if (activeState==STATE_STOPPING) {
							nextState = STATE_ENDED;
							channel.stop();
						} else {
							if (activeState==STATE_STARTING) {
								nextState = STATE_PAUSED;
							}
							if (nextWasVisible) {
								channel.setVolume(nextAlpha);
							}
						}
						break;
					// A next clip in any other state is unloaded once it has stopped loading, and
					// the method returns at once.
					default:
						if (!channel.isLoading()) {
							nextState = STATE_IDLE;
							if (nextHandle!=null) {
								nextHandle.delete();
								nextHandle = null;
							}
							channel.unload();
							return;
						}
						break;
				}
			}
		}
	}
	/**
	 * Does nothing when the slot is already live on the active track, and swaps it back when it is
	 * live on the next track. It only re-labels a track when the slot resolves to a clip that
	 * track already holds. Otherwise the current active clip moves to the next track, and the new
	 * clip starts in WAITING with its own copied handle.
	 */
	public void switchToIndex(int slot) {
		updateStates();
		if (activeState!=STATE_IDLE &&
				activeState!=STATE_ENDED &&
				activeIndex==slot) return;
		if (nextState!=STATE_IDLE &&
				nextState!=STATE_ENDED &&
				nextIndex==slot) {
			swapActiveAndNext();
			updateStates();
			return;
		}
		ByteSource id = getHandleForSlot(slot);
		if (id==null) return;
		ShapeFactory channel = getChannel(id);
		if (channel==null) return;
		if (activeState!=STATE_IDLE &&
				activeHandle.equals(id)) {
			activeIndex = slot;
			return;
		} else if (nextState!=STATE_IDLE &&
				nextHandle.equals(id)) {
			swapActiveAndNext();
			activeIndex = slot;
			updateStates();
			return;
		}
		finishActive();
		activeIndex = slot;
		// After finishActive, the active track can still hold an IDLE handle that came from the
		// next track, so that handle is released before the copy replaces it.
		if (activeHandle!=null) activeHandle.delete();
		activeHandle = id.copy();
		activeState = STATE_WAITING;
		activeAlpha = 1.0f;
		activeWasVisible = channel.isAudible();
		channel.setActive(false);
	}
	/**
	 * After switching, WAITING becomes STARTING so the clip plays once loaded, PLAYING goes to
	 * STOPPING at full volume and plays now if audible, and a PAUSED or ENDED clip returns to
	 * STOPPING at full volume; STARTING and STOPPING are left unchanged.
	 */
	public void playIndex(int slot) {
		updateStates();
		switchToIndex(slot);
		if (activeState==STATE_IDLE) return;
		ShapeFactory channel = getChannel(activeHandle);
		if (channel==null) return;
		switch (activeState) {
			case STATE_WAITING:
				activeState = STATE_STARTING;
				break;
			case STATE_PLAYING:
				activeState = STATE_STOPPING;
				activeAlpha = 1.0f;
				if (activeWasVisible) channel.play();
				break;
			case STATE_PAUSED:
			case STATE_ENDED:
				activeState = STATE_STOPPING;
				activeAlpha = 1.0f;
				break;
		}
		updateStates();
	}
	/**
	 * Applies to the next track first, then to the active track, each through its own slot.
	 */
	public void setVisible(boolean b) {
		updateStates();
		if (nextState!=STATE_IDLE) {
			setSlotVisible(nextIndex, b);
		}
		if (activeState!=STATE_IDLE) {
			setSlotVisible(activeIndex, b);
		}
	}
	/**
	 * A clip on the next track is swapped onto the active track so the same code handles it, and
	 * swapped back at the end. A pending start falls back to WAITING. A STOPPING clip that is
	 * hidden while audible turns PAUSED and fades; otherwise it is stopped and set to ENDED.
	 */
	public void setSlotVisible(int slot, boolean b) {
		updateStates(); boolean swapped =
				false;
		if (nextState!=STATE_IDLE &&
				nextIndex==slot) {
			swapActiveAndNext();
			swapped = true;
		}
		if (activeState!=STATE_IDLE &&
				activeIndex==slot) {
			ShapeFactory channel = getChannel(activeHandle);
			if (channel!=null) {
				switch (activeState) {
					case STATE_STARTING:
						activeState = STATE_WAITING;
						break;
					case STATE_STOPPING:
						if (!b && activeWasVisible) {
							activeState = STATE_PAUSED;
							break;
						}
						channel.stop();
						activeState = STATE_ENDED;
						break;
				}
				updateStates();
			}
		}
		if (swapped) {
			swapActiveAndNext();
		}
	}
	/**
	 * Runs only while some track is busy. The overall volume falls by delta/250 per call while the
	 * director is in its play state and busy, or while input is not allowed; otherwise it rises by
	 * delta/400, clamped to the range 0 to 1. With delta 100 that is 0.4 down or 0.25 up.
	 */
	public void advance(int delta) {
		if (activeState==STATE_IDLE &&
				nextState==STATE_IDLE) return;
		updateStates();
		float v = blendProgress;
		GameView director = getDirector();
		boolean fade = (director.isInPlayState() && director.isBusy()) ||
				!director.isInputAllowed();
		if (fade) {
			if (v>0.0f) {
				v-= (delta / 250.0f);
				if (v<0.0f) v = 0.0f;
			}
		} else {
			if (v<1.0f) {
				v+= (delta / 400.0f);
				if (v>1.0f) v = 1.0f;
			}
		}
		if (blendProgress!=v) {
			blendProgress = v;
			director.setVolume(blendProgress);
		}
		if (activeState!=STATE_IDLE) {
			ShapeFactory channel = getChannel(activeHandle);
			if (channel!=null) {
				switch (activeState) {
					case STATE_PAUSED:
						// A PAUSED clip fades by delta/1000, so a total delta of about 1000 takes
						// it from 1 to 0. It is stopped and set to ENDED only once the value goes
						// below 0, so landing exactly on 0 leaves it PAUSED for one more call.
						activeAlpha-= (delta/1000.0f);
						if (activeAlpha<0.0f) {
							activeAlpha = 0.0f;
							activeState = STATE_ENDED;
							if (channel!=null) channel.stop();
						}
						break;
				}
			}
		}
		if (nextState!=STATE_IDLE) {
			ShapeFactory channel = getChannel(nextHandle);
			if (channel!=null) {
				switch (nextState) {
					case STATE_PAUSED:
						// The next track fades the same way, and the closing updateStates lets
						// both track machines react to any new ENDED state.
						nextAlpha-= (delta/1000.0f);
						if (nextAlpha<0.0f) {
							nextAlpha = 0.0f;
							nextState = STATE_ENDED;
							if (channel!=null) channel.stop();
						}
						break;
				}
			}
		}
		updateStates();
	}
	private boolean isFxActive() {
		return getDirector().isFxEnabled();
	}
	/**
	 * Effect volume is a percentage scaled like the mix level, and it is 0 while effects are off.
	 */
	private float getFxLevel() {
		if (!isFxActive()) return 0;
		return getDirector().getFxVolume()/100.0f;
	}
	/**
	 * Switches only the effect channels on or off, then steps the tracks again.
	 */
	private void propagateFlag(boolean b) {
		ObjectIterator i = GameManager.views();
		while (i.hasNext()) {
			View view = (View) i.next();
			if (view instanceof ShapeFactory) {
				ShapeFactory channel = (ShapeFactory) view;
				if (channel.isEffect()) {
					channel.setEnabled(b);
				}
			}
		}
		i.delete();
		updateStates();
	}
	/** Plays the music (the clips that are not effects) at rate. */
	public void setRate(Fixed rate) {
		ObjectIterator i = GameManager.views();
		while (i.hasNext()) {
			View view = (View) i.next();
			if (view instanceof ShapeFactory && !((ShapeFactory) view).isEffect()) {
				((ShapeFactory) view).setRate(rate);
			}
		}
		i.delete();
	}
	/**
	 * Pushes the director's effect switch and level to every effect channel; music channels are
	 * handled by applyGlobalState.
	 */
	final void propagateLevel() {
		propagateFlag(isFxActive());
		float f = getFxLevel();
		ObjectIterator i = GameManager.views();
		while (i.hasNext()) {
			View view = (View) i.next();
			if (view instanceof ShapeFactory) {
				ShapeFactory channel = (ShapeFactory) view;
				if (channel.isEffect()) {
					channel.setBaseVolume(f);
				}
			}
		}
		i.delete();
		updateStates();
	}
	/**
	 * The definition is stored first because every load step reads it back through getDefinition.
	 * A command that is not a SceneNode throws; otherwise the intro, setup, outro and finish steps
	 * run in that order.
	 */
	protected void setDefinition(Command cmd) {
		super.setDefinition(cmd);
		if (!(cmd instanceof SceneNode)) {
			throw new RuntimeException(
					messages[0]+cmd);
		}
		SceneNode n = (SceneNode) cmd;
		loadIntro();
		loadOutro();
	}
	public void refresh() { }
	/**
	 * Each tick drives the fades and the track steps with the elapsed interval.
	 */
	public void tick(int interval) {
		advance(interval);
		onIndexChanged(interval);
	}
	public static Sequencer obtain() { return (Sequencer) pool.obtain(); }
	public void delete() { pool.release(this); }
	/**
	 * Clears the load flags so a new definition runs every step again; handles are released in
	 * recycle, not here.
	 */
	public void reuse() {
		super.reuse();
		introLoaded = false;
		outroLoaded = false;
		setupDone = finishDone = false;
	}
	/**
	 * Releases the handles and removes every clip view before the base recycle runs.
	 */
	public void recycle() {
		clearHandles();
		unloadAll();
		super.recycle();
	}
	private static Class cachedClass;
	private static String[] messages;
	static {
		String[] msgs = new String[3];
		msgs[0] = "not a scene node: ".intern();
		msgs[1] = "not a clip: ".intern();
		msgs[2] = "app.game.Sequencer".intern();
		messages = msgs;
		pool = new ObjectPool(cachedClass != null ? cachedClass : (cachedClass = loadClass(messages[2])));
	}
	/**
	 * A missing class is rethrown as NoClassDefFoundError with the same message.
	 */
	static Class loadClass(String name) {
		try { return Class.forName(name); }
		catch (ClassNotFoundException x) {
			throw new NoClassDefFoundError(x.getMessage());
		}
	}
}
