package app.pool;

import app.editor.Actor;
import app.editor.NativeWidget;
import app.editor.TextEditor;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * The record of a text field (app.editor.TextEditor): how long its text may
 * be, which characters it takes, and whether it starts editing at once.
 */
public class EditorSettings extends BaseShape {

	private static ObjectPool pool = new ObjectPool(EditorSettings.class);

	public int maxLength;
	public int maxLines;
	public boolean allowLetters;
	public boolean caseFolding;
	public boolean allowDigits;
	public boolean allowPunctuation;
	public boolean allowLimitedPunctuation;
	public boolean allowSpace;
	public boolean allowAll;
	public boolean startImmediately;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public NativeWidget build(Actor actor) {
		return TextEditor.obtain(actor);
	}

	public void release() {
		pool.release(this);
	}

	public void reuse() {
		super.reuse();
		maxLength = 0;
		maxLines = 0;
		allowLetters = false;
		caseFolding = false;
		allowDigits = false;
		allowPunctuation = false;
		allowLimitedPunctuation = false;
		allowSpace = false;
		allowAll = false;
		startImmediately = false;
	}
}
