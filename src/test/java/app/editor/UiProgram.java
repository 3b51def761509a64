package app.editor;

import java.awt.Canvas;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import neat.system.input.InputService;

/**
 * The running program (headless), as its tests drive it: started from its
 * data, moved on frame by frame, handed the window's mouse and keys.
 */
class UiProgram extends app.game.Engine {

	private final Canvas window = new Canvas();

	UiProgram() {
		start(1);
	}

	/** @return the UI scene the program opened from its data */
	Scene2 ui() {
		return (Scene2) getUI();
	}

	void frames(int count) {
		// Each frame runs input, then update by FRAME_TIME, then draw. Events posted before a
		// frame reach the screens before that frame's update.
		for (int i = 0; i < count; i++) {
			input();
			update(FRAME_TIME);
			draw();
		}
	}

	private void post(java.awt.AWTEvent event) {
		((InputService) getService(InputService.ID)).put(event);
	}

	/** Hands the events posted to the screens: the input service hands them on once a poll delay. */
	private void flush() {
		try {
			// 110 ms is meant to outlast the input service's poll delay. With a shorter sleep, the
			// posted events could miss the next frame.
			Thread.sleep(110);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		frames(1);
	}

	void move(int x, int y) {
		post(new MouseEvent(window, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false, MouseEvent.NOBUTTON));
		flush();
	}

	/** Clicks at (x, y) and lets the click's latch time pass. */
	void click(int x, int y) {
		// The move comes first so the pointer is over the target before the press and release.
		post(new MouseEvent(window, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false, MouseEvent.NOBUTTON));
		post(new MouseEvent(window, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
		post(new MouseEvent(window, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
		flush();
		// 20 more frames let the click's latch time run out, so the next click starts from a
		// released button.
		frames(20);
	}

	/** Types the keys of the text (KeyEvent codes or characters). */
	void type(String text) {
		for (char c : text.toCharArray()) {
			// '\n' becomes Enter and 27 becomes Escape. Any other character is sent with its
			// extended key code.
			int code = c == '\n' ? KeyEvent.VK_ENTER : c == 27 ? KeyEvent.VK_ESCAPE : KeyEvent.getExtendedKeyCodeForChar(c);
			post(new KeyEvent(window, KeyEvent.KEY_PRESSED, 0, 0, code, c));
			post(new KeyEvent(window, KeyEvent.KEY_RELEASED, 0, 0, code, c));
		}
		// One flush after the whole text, not one per key.
		flush();
	}

	void end() {
		close();
	}
}
