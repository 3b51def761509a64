package engine.scene;

/**
 * The skip button the game manager shows while a scene controller runs and
 * the settings name an exit target: its place, and its state (0 hidden, 1
 * shown, 2 pressed).
 */
public final class SkipButton {

	public static final int HIDDEN = 0;
	public static final int SHOWN = 1;
	public static final int PRESSED = 2;

	public static boolean enabled = false;
	public static int state = HIDDEN;
	public static int left;
	public static int top;
	public static int right;
	public static int bottom;

	private SkipButton() {
	}

	public static boolean contains(int x, int y) {
		return x >= left && y >= top && x < right && y < bottom;
	}
}
