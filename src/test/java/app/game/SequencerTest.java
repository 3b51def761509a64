/*
 * Checks the game's music through the engine's sound device, stepping the engine without
 * rendering. run advances time in frame-sized steps, and playing reports which of the two
 * play-list tracks is on. The first test walks one sequence: a level track at full volume, a dip
 * while the game is not running, a cross-fade to the cleared track after onBoardDone, and the
 * music setting switching it off and on. The second test cues a clip for the first slot and
 * expects it to play.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import neat.crypt.ByteSource;
import neat.crypt.dump.DumpList;
import neat.system.input.InputDevice;

public class SequencerTest {

	private final Engine engine = new Engine();
	/**
	 * The two tracks a level may pick; playing checks them in this order.
	 */
	private final ByteSource[] play = { ByteSource.of("playTune"), ByteSource.of("playTune2") };
	private final ByteSource cleared = ByteSource.of("clearedTune");
	/**
	 * Set by each test after start, since the device is a service of the started engine.
	 */
	private SoundDevice device;

	@After
	public void close() {
		engine.close();
	}

	private void run(int time) {
		// Runs whole frames only, so a time that is not a multiple of FRAME_TIME rounds up to one
		// more frame.
		for (int t = 0; t < time; t += Engine.FRAME_TIME) {
			engine.input();
			engine.update(Engine.FRAME_TIME);
			engine.draw();
		}
	}

	/** @return the track of the play list that plays, or null */
	private ByteSource playing() {
		return device.isPlaying(play[0]) ? play[0] : device.isPlaying(play[1]) ? play[1] : null;
	}

	@Test
	public void theMusicOfTheDataCrossFadesFromTheLevelsTrackToTheEndsFadesWhileTheGameIsBusyAndFollowsTheSettings() {
		engine.start(1);
		device = (SoundDevice) engine.getService(InputDevice.ownerToken);
		GameView game = GameView.getInstance();
		// Half a second lets the level start its track.
		run(500);
		ByteSource track = playing();
		assertTrue("a level plays a track of the play list", track != null);
		assertEquals(1f, device.getMasterVolume(), 0f);

		game.setRunning(false);
		run(100);
		// After 100 ms not running, the master volume must lie strictly between 0 and 1, so it is
		// fading and not cut.
		float busy = device.getMasterVolume();
		assertTrue("the music fades while the game is busy", busy > 0f && busy < 1f);

		game.setRunning(true);
		game.onBoardDone();
		// 500 ms in, the level track still plays below full volume and the cleared track has not
		// started. 600 ms later the first track has stopped and the second plays.
		run(500);
		assertTrue("the level's track fades out", device.isPlaying(track) && device.getVolume(track) < 1f);
		assertFalse(device.isPlaying(cleared));
		run(600);
		assertFalse(device.isPlaying(track));
		assertTrue("then the end's track starts", device.isPlaying(cleared));

		// The setting acts at once, with no frames run between the switch and the check.
		game.setMusicEnabled(false);
		assertFalse("the settings turn the music off", device.isPlaying(cleared));
		game.setMusicEnabled(true);
		assertTrue(device.isPlaying(cleared));
	}

	@Test
	public void theClipKeyedByTheSlotAskedForStartsEvenForTheFirstSlot() {
		engine.start(1);
		device = (SoundDevice) engine.getService(InputDevice.ownerToken);
		run(500);
		DumpList clips = DumpList.obtain();
		// One clip under key "0". A copy goes in, so the list and the field hold separate sources.
		clips.put(ByteSource.of("0"), cleared.copy());
		// SLOT_0 asks for the first slot, the case the test name singles out.
		GameView.getInstance().getTimer().cueNearest(clips, Sequencer.SLOT_0);
		run(100);
		assertTrue(device.isPlaying(cleared));
		clips.delete();
	}
}
