package neat.system.graphics.renderer;

import java.awt.Font;

import neat.crypt.ByteSource;
import neat.system.ObjectPool;
import neat.system.Poolable;
import neat.system.keys.Key;

/**
 * A line of text to be drawn into an image, in the plain sans-serif font
 * family (no root key names another, see Key) at a pixel size.
 */
public class TextRun implements Poolable {

	private static ObjectPool pool = new ObjectPool(TextRun.class);

	public ByteSource text = null;
	public Font font = null;
	public int color = 0xFFFFFF;

	public static TextRun create(Key root, ByteSource text, int size) {
		TextRun run = (TextRun) pool.obtain();
		run.font = new Font(Font.SANS_SERIF, Font.PLAIN, size);
		run.text = text.copy();
		return run;
	}

	public TextRun copy() {
		TextRun run = (TextRun) pool.obtain();
		run.font = font;
		run.text = text.copy();
		run.color = color;
		return run;
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
	}

	public void recycle() {
		text.delete();
		text = null;
		font = null;
		color = 0xFFFFFF;
	}
}
