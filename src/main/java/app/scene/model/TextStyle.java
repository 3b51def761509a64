package app.scene.model;

import app.scene.LayerBase;
import app.scene.SceneView;
import app.scene.TextBlock;
import app.scene.defs.SpriteDef;
import neat.crypt.ByteSource;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * The record of a text block: the key of its bitmap font (text, see
 * app.scene.FontRegistry) and the font image it draws with (font), the
 * text it shows (label, with its inline tags), whether it wraps and fits
 * itself to its box (autoFit).
 */
public class TextStyle extends SpriteDef {

	private static ObjectPool pool = new ObjectPool(TextStyle.class);

	public ByteSource text = null;
	public ByteSource font = null;
	public ByteSource label = null;
	public boolean wrap = false;
	public boolean autoFit = false;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public LayerBase createItem(SceneView scene) {
		return TextBlock.obtain(scene);
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		if (text != null) {
			text.delete();
		}
		if (font != null) {
			font.delete();
		}
		if (label != null) {
			label.delete();
		}
		text = font = label = null;
		wrap = autoFit = false;
		super.recycle();
	}
}
