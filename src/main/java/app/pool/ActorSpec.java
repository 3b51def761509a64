/*
 * Pooled record of a clip-playing widget: newShadow takes an instance from the class's shared
 * pool, build wraps a given actor in the widget view, and release returns the record to that pool,
 * where recycle clears it.
 */
package app.pool;

import app.editor.Actor;
import app.editor.ActorView;
import app.editor.NativeWidget;
import neat.crypt.ByteSource;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * The record of a widget that plays one of four clips on its layer, by its
 * state (app.editor.ActorView): disabled, idle, hovered, pressed.
 */
public class ActorSpec extends BaseShape {

	private static ObjectPool pool = new ObjectPool(ActorSpec.class);

	public Handle layer = null;
	public ByteSource clipOne = null;
	public ByteSource clipTwo = null;
	public ByteSource clipThree = null;
	public ByteSource clipFour = null;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public NativeWidget build(Actor actor) {
		return ActorView.obtain(actor);
	}

	public void release() {
		pool.release(this);
	}

	/**
	 * Each reference is deleted and set to null so a reused record starts empty; unset ones are
	 * skipped, and the base class's fields are cleared last.
	 */
	public void recycle() {
		if (layer != null) {
			layer.delete();
			layer = null;
		}
		if (clipOne != null) {
			clipOne.delete();
			clipOne = null;
		}
		if (clipTwo != null) {
			clipTwo.delete();
			clipTwo = null;
		}
		if (clipThree != null) {
			clipThree.delete();
			clipThree = null;
		}
		if (clipFour != null) {
			clipFour.delete();
			clipFour = null;
		}
		super.recycle();
	}
}
