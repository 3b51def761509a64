package app.graphics;

import neat.crypt.ByteSource;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;
import neat.util.data.ValueMap;

/**
 * An action of a board scene style (StyleRef.actions): a value (a ValueSpec)
 * bound to a text of the scene (bindingTarget, shown as bindingMode says),
 * an emitter started with the action's context, and the ambient sound
 * envelope (target, overlay, its settings: a ControlConfig).
 */
public class ControlAction extends Shadow {

	private static ObjectPool pool = new ObjectPool(ControlAction.class);

	public Handle valueRef = null;
	public ByteSource bindingTarget = null;
	public int bindingMode;
	public ByteSource emitterName = null;
	public ValueMap context = null;
	public ByteSource target = null;
	public ByteSource overlay = null;
	public Handle settings = null;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		Object[] held = { valueRef, bindingTarget, emitterName, context, target, overlay, settings };
		for (int i = 0; i < held.length; i++) {
			if (held[i] != null) {
				((neat.system.Deletable) held[i]).delete();
			}
		}
		valueRef = settings = null;
		bindingTarget = emitterName = target = overlay = null;
		context = null;
		bindingMode = 0;
		super.recycle();
	}
}
