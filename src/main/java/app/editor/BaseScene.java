package app.editor;

import app.pool.BaseSceneSpec;
import app.pool.Message;
import app.pool.ParamsBase;
import app.pool.PooledRenderable;
import neat.crypt.ByteSource;
import neat.crypt.ObjectMap;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * The base of the UI scene (Scene2.activateItem): the first thing the scene
 * shows. Its record (a BaseSceneSpec) names its buttons (buttons), each of which plays the slot of the same name
 * in targets: the screens of the scene are reached from here through the
 * data; a target that is not a slot record (an actor record) is loaded as an
 * actor of the scene. Its editor button opens the scene's layout editor
 * (activateTertiary).
 */
public class BaseScene extends Actor implements BodyListener {

	private static ObjectPool pool = new ObjectPool(BaseScene.class);

	private Scene2 scene = null;
	/** the slot record each button plays */
	private ObjectMap targets = null;
	private NativeWidget editorButton = null;

	public static BaseScene create(Scene2 scene) {
		BaseScene base = (BaseScene) pool.obtain();
		base.scene = scene;
		base.init(scene);
		return base;
	}

	public void attachTo(NativeWidget widget) {
		if (widget == editorButton) {
			scene.activateTertiary();
		}
		Handle target = (Handle) targets.get(widget);
		if (target != null) {
			Handle slot = target.copy();
			Shadow data = slot.getData();
			if (data instanceof PooledRenderable || data instanceof ParamsBase) {
				scene.playSlot(slot);
			} else if (data instanceof Message && scene.getGraphicByHandle(((Message) data).key) == null) {
				// an actor record (the spawner): loaded as the scene loads its actors, once
				scene.loadActor(slot).setActive(true);
			}
			if (data != null) {
				data.delete();
			}
			slot.delete();
		}
	}

	public void detachFrom(NativeWidget widget) {
	}

	public void unbind(NativeWidget widget) {
		if (widget == editorButton) {
			editorButton = null;
		}
		Handle target = (Handle) targets.get(widget);
		if (target != null) {
			targets.remove(widget);
			target.delete();
		}
	}

	protected void onConfigure(Message message) {
		super.onConfigure(message);
		if (!(message instanceof BaseSceneSpec)) {
			throw new RuntimeException("not a base scene record: " + message);
		}
		BaseSceneSpec data = (BaseSceneSpec) message;
		targets = ObjectMap.create();
		if (data.editor != null) {
			editorButton = createWidget(data.editor);
		}
		for (int i = 0; data.buttons != null && i < data.buttons.size(); i++) {
			ByteSource name = data.buttons.keyAt(i);
			NativeWidget button = createWidget((Handle) data.buttons.valueAt(i));
			Handle target = data.targets == null ? null : (Handle) data.targets.get(name);
			if (target != null) {
				targets.put(button, target.copy());
			}
		}
	}

	public void recycle() {
		super.recycle();
		if (targets != null) {
			for (int i = 0; i < targets.size(); i++) {
				((Handle) targets.valueAt(i)).delete();
			}
			targets.clear();
			targets.delete();
			targets = null;
		}
		scene = null;
	}

	public void delete() {
		pool.release(this);
	}
}
