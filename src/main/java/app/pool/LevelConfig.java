/*
 * Pooled record of the item chooser: newShadow takes an instance from the class's shared pool,
 * createActor makes the chooser's actor in a scene, and release returns the record to that pool,
 * where recycle deletes every reference it holds.
 */
package app.pool;

import app.editor.Actor;
import app.editor.BoardScreen;
import app.editor.Scene2;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;
import neat.util.data.ValueMap;

/**
 * The record of the item chooser (app.editor.BoardScreen): the layers that
 * preview the chosen item, the items (item key: the model the previews
 * show), and the records of its buttons and toggles.
 */
public class LevelConfig extends PooledRenderable {

	private static ObjectPool pool = new ObjectPool(LevelConfig.class);

	public Handle primarySprite = null;
	public Handle secondarySprite = null;
	public ValueMap items = null;
	public Handle startButton = null;
	public Handle confirmButton = null;
	public Handle pauseButton = null;
	public Handle nextButton = null;
	public Handle nextAltButton = null;
	public Handle prevButton = null;
	public Handle soundToggle = null;
	public Handle musicToggle = null;
	public Handle vibrateToggle = null;
	public Handle fullscreenToggle = null;

	public Actor createActor(Scene2 scene) {
		return BoardScreen.create(scene);
	}

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		// The twelve handles go into one array so a single loop deletes each one that is set; the
		// fields are nulled after the loop, because nulling the loop variable would leave them
		// set.
		Handle[] refs = { primarySprite, secondarySprite, startButton, confirmButton, pauseButton, nextButton,
				nextAltButton, prevButton, soundToggle, musicToggle, vibrateToggle, fullscreenToggle };
		for (Handle ref : refs) {
			if (ref != null) {
				ref.delete();
			}
		}
		primarySprite = secondarySprite = startButton = confirmButton = pauseButton = null;
		nextButton = nextAltButton = prevButton = null;
		soundToggle = musicToggle = vibrateToggle = fullscreenToggle = null;
		// The item map is not a Handle, so it is deleted on its own; super.recycle runs last.
		if (items != null) {
			items.delete();
			items = null;
		}
		super.recycle();
	}
}
