package app.game;

import app.page.BaseScene;
import app.page.PooledNode;
import app.page.element.ShapeElement;
import app.view.Listener;
import app.view.View;
import core.api.Lifecycle;
import core.api.Pointable;
import core.api.Touchable;
import engine.component.Drawable;
import engine.component.InputHandler;
import engine.component.Startable;
import engine.component.Updatable;
import engine.node.NodeData;
import engine.node.NodeLoader;
import engine.scene.Scene;
import engine.scene.SceneController;
import engine.scene.SkipButton;
import engine.scene.data.SceneData;
import neat.core.data.ResourceLoader;
import neat.crypt.ByteSource;
import neat.crypt.ObjectIterator;
import neat.crypt.ObjectList;
import neat.crypt.dump.DumpList;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.dump.core.Command;
import neat.system.graphics.renderer.Canvas;
import neat.system.graphics.renderer.Config;
import neat.system.input.RenderFactory;
import neat.system.graphics.renderer.RenderObject;
import neat.system.graphics.renderer.SceneRenderer;
import neat.system.input.InputDevice;
import neat.system.input.Navigator;
import neat.system.input.PooledKeyEvent;
import neat.system.input.PooledKeyEventB;
import neat.system.input.PooledMouseEvent;
import neat.system.input.PooledMouseEventB;
import neat.system.input.PooledMouseEventC;
import neat.system.input.PooledMouseEventD;
import neat.system.input.Slot;

/**
 * Runs the parts of the program: each is the view of a data record, opened
 * in the program's current scene (the game's view) with the record and the
 * manager as its host, started, then moved on (Updatable), drawn
 * (Drawable) and handed the window's input (InputHandler) each frame. It
 * runs the scenes its scene controllers make, makes their layers and node
 * loaders, shows the skip button while a controller runs and the settings
 * name an exit target, and takes the program to the exit target
 * (navigate). The running program has one (getCurrentScene() and the other
 * static calls reach it).
 */
public class GameManager implements Listener, Navigator, Slot {

	private static final int SKIP_WIDTH = 96;
	private static final int SKIP_HEIGHT = 32;
	private static final int SKIP_MARGIN = 16;
	/** the depth of the manager's layer: in front of the others (a layer of less depth is drawn over one of more) */
	private static final int FRONT = -1;

	private static GameManager current = null;
	private static final ObjectList NO_PARTS = ObjectList.obtain();

	private Engine engine = null;
	private SceneRenderer renderer = null;
	private BaseScene scene = null;
	/** the views of the scene, in the order they came */
	private final ObjectList parts = ObjectList.obtain();
	/** the scenes the controllers run */
	private final ObjectList scenes = ObjectList.obtain();
	/** the resource records given to loadResource, until commitResources */
	private final ObjectList resources = ObjectList.obtain();
	private RenderObject skipButton = null;
	/** the manager's own layer of the renderer, in front of the others */
	private Config layer = null;

	/** @return the manager of the running program, showing scene */
	public static GameManager start(Engine engine, BaseScene scene) {
		GameManager manager = new GameManager();
		manager.engine = engine;
		manager.renderer = engine.renderer;
		manager.layer = engine.renderer.createLayer();
		manager.layer.setDepth(FRONT);
		manager.scene = scene;
		scene.setEngine(engine.services);
		scene.addListener(manager);
		current = manager;
		return manager;
	}

	/** @return the scene the program shows, or null before the start */
	public static BaseScene getCurrentScene() {
		return current == null ? null : current.scene;
	}

	/** @return a new scene of the game's image manager, stepped each frame with the stage until it is deleted */
	public static app.scene.SceneView createSceneView() {
		return current.engine.stageImages.createNode();
	}

	/** @return the views of the current scene: none once the manager has closed */
	public static ObjectIterator views() {
		return current == null ? NO_PARTS.iterator() : current.parts.iterator();
	}

	/** @return the view of the record named key, or null */
	public static View get(ByteSource key) {
		return current.scene.getView(key);
	}

	public static boolean contains(ByteSource key) {
		return current.scene.hasKey(key);
	}

	/** Takes the view out of the current scene; it is deleted at the end of the frame. */
	public static void remove(View view) {
		current.scene.removeKey(view.getKey());
	}

	/** @return a random number from 0 to range - 1, of the game's random numbers */
	public static int random(int range) {
		return current.engine.random.nextBounded(range);
	}

	/** @return true if the program has a sound device to play clips on */
	public static boolean isAudioEnabled() {
		return current.getService(InputDevice.ownerToken) != null;
	}

	/**
	 * Opens the view of a record in the current scene: the view is made by
	 * the record's createView(), is handed the record (a PooledNode keeps
	 * it) and is started.
	 *
	 * @return the view, or null if the record makes none
	 */
	public View openView(Command record) {
		View view = scene.newView(record);
		if (view instanceof SceneController) {
			((SceneController) view).attach(this, record);
		} else if (view instanceof PooledNode) {
			((PooledNode) view).attach(record);
		} else {
			record.delete();
		}
		if (view instanceof Startable) {
			((Startable) view).start();
		}
		if (view instanceof Lifecycle) {
			((Lifecycle) view).onEnter();
		}
		if (view instanceof Sequencer) {
			GameView.getInstance().onMusicOpened();
		}
		return view;
	}

	/** @return the clip of a sound record, opened in the current scene under the record's name */
	public static View create(ShapeElement clip) {
		return current.openView(clip);
	}

	/** @return the program, which holds its settings */
	public Engine getConfig() {
		return engine;
	}

	public SceneRenderer getRenderer() {
		return renderer;
	}

	/** @return the service of the program registered under id (this manager is the Navigator) */
	public Object getService(Object id) {
		return id == Navigator.ID ? this : engine.getService(id);
	}

	/** @return a new scene made from data (deleted here), run until removeScene */
	public Scene createScene(SceneData data) {
		Scene made = Scene.obtain(data);
		data.delete();
		scenes.add(made);
		return made;
	}

	/** @return the running scene named name, or null */
	public Scene findScene(ByteSource name) {
		for (int i = 0; i < scenes.size(); i++) {
			Scene found = (Scene) scenes.get(i);
			if (found.getName().equals(name)) {
				return found;
			}
		}
		return null;
	}

	public void removeScene(Scene removed) {
		if (scenes.remove(removed)) {
			removed.delete();
		}
	}

	/** Keeps a resource record (a list of image names) to load at commitResources(). */
	public void loadResource(Shadow resource) {
		if (resource != null) {
			resources.add(resource);
		}
	}

	/** Loads the images the kept resource records name into the renderer. */
	public void commitResources() {
		while (resources.size() > 0) {
			Shadow resource = (Shadow) resources.removeLast();
			if (resource instanceof DumpList) {
				ObjectIterator names = ((DumpList) resource).values();
				while (names.hasNext()) {
					renderer.loadImage((ByteSource) names.next(), 0);
				}
				names.delete();
			}
			resource.delete();
		}
	}

	/** @return a new layer of the renderer placed as the node record reference names, or null */
	public Config createLayer(Handle reference) {
		Shadow record = reference.resolve();
		if (!(record instanceof NodeData)) {
			if (record != null) {
				record.delete();
			}
			return null;
		}
		NodeData data = (NodeData) record;
		Config layer = renderer.createLayer();
		layer.setBounds(data.x, data.y, data.width, data.height);
		layer.setDepth(data.depth);
		data.delete();
		return layer;
	}

	public void releaseLayer(Config layer) {
		renderer.removeLayer(layer);
	}

	public NodeLoader createNodeLoader() {
		return NodeLoader.obtain(this);
	}

	/**
	 * @return the layer the parts' nodes and the skip button are drawn in now:
	 *         the page hosts the views, so they are drawn over the page, in the
	 *         one layer the renderer draws while an opaque layer (the page's)
	 *         shows; where none shows, in the manager's own layer, in front
	 */
	public Config getLayer() {
		Config shown = renderer.getViewLayer();
		return shown != null ? shown : layer;
	}

	/** Takes a message of a part: the end message closes the part. */
	public void onMessage(View from, ByteSource message) {
		if (message.toString().equals(SceneController.END)) {
			remove(from);
		}
	}

	/**
	 * Leaves what runs now for the part of the program named target: opens
	 * the record of that name of the start document; where there is none,
	 * the program ends.
	 */
	public void navigate(ByteSource target) {
		scene.clearAll();
		ByteSource document = ByteSource.of(Engine.START_DOCUMENT);
		Shadow record = ResourceLoader.getInstance().load(document, null, target);
		document.delete();
		if (record instanceof Command) {
			openView((Command) record);
		} else {
			if (record != null) {
				record.delete();
			}
			Engine.shutdown();
		}
	}

	/** Moves the scenes and the parts on by delta milliseconds. */
	public void update(int delta) {
		for (int i = 0; i < scenes.size(); i++) {
			((Scene) scenes.get(i)).update(delta);
		}
		ObjectIterator i = parts.iterator();
		while (i.hasNext()) {
			Object part = i.next();
			if (part instanceof PooledNode) {
				((PooledNode) part).tick(delta);
			}
			if (part instanceof Updatable) {
				((Updatable) part).update(delta);
			}
		}
		i.delete();
		updateSkipButton();
		scene.endFrame();
	}

	/** Has the parts draw. */
	public void paint() {
		ObjectIterator i = parts.iterator();
		while (i.hasNext()) {
			Object part = i.next();
			if (part instanceof Drawable) {
				((Drawable) part).paint();
			}
		}
		i.delete();
	}

	private void updateSkipButton() {
		boolean controller = false;
		for (int i = 0; i < parts.size() && !controller; i++) {
			controller = parts.get(i) instanceof SceneController;
		}
		engine.scene.data.GameSettings settings = engine.getSettings();
		SkipButton.enabled = controller && settings != null && settings.exitTarget != null;
		if (!SkipButton.enabled) {
			SkipButton.state = SkipButton.HIDDEN;
		} else if (SkipButton.state == SkipButton.HIDDEN) {
			SkipButton.state = SkipButton.SHOWN;
		}
		if (skipButton == null && SkipButton.enabled) {
			SkipButton.right = renderer.getWidth() - SKIP_MARGIN;
			SkipButton.bottom = renderer.getHeight() - SKIP_MARGIN;
			SkipButton.left = SkipButton.right - SKIP_WIDTH;
			SkipButton.top = SkipButton.bottom - SKIP_HEIGHT;
			Canvas image = renderer.createCanvas(SKIP_WIDTH, SKIP_HEIGHT);
			image.fillRect(0, 0, SKIP_WIDTH, SKIP_HEIGHT, 0xFFE0E0E0);
			skipButton = renderer.createObject();
			skipButton.setImage(image);
			skipButton.setPosition(SkipButton.left, SkipButton.top);
			skipButton.setActive(true);
		}
		if (skipButton != null) {
			skipButton.addLayer(getLayer());
			if (skipButton.isVisible() != (SkipButton.state != SkipButton.HIDDEN)) {
				skipButton.setVisible(SkipButton.state != SkipButton.HIDDEN);
			}
		}
	}

	/** Ends the manager with the program: the scene and its views go. */
	public void close() {
		// the views go while the scene is still the current one (a view's teardown may ask for it);
		// the manager stays its listener, so each view leaves the parts as it is taken out
		scene.delete();
		scene = null;
		if (current == this) {
			current = null;
		}
		scenes.destroyAll();
		resources.destroyAll();
		if (skipButton != null) {
			Canvas image = (Canvas) skipButton.getImage();
			skipButton.setVisible(false);
			renderer.releaseObject(skipButton);
			image.delete();
			skipButton = null;
		}
		renderer.removeLayer(layer);
		layer = null;
		SkipButton.enabled = false;
		SkipButton.state = SkipButton.HIDDEN;
	}

	// the scene's views (Listener)

	public void viewAdded(View view) {
		parts.add(view);
	}

	public void viewRemoved(View view) {
		parts.remove(view);
	}

	// the window's input (Slot), handed to the parts until one uses it

	public RenderFactory poll() {
		return null;
	}

	public void clear() {
	}

	public void receiveEvent(PooledKeyEvent event) {
		hand(event);
	}

	public void receiveEvent(PooledKeyEventB event) {
		hand(event);
	}

	public void receiveEvent(PooledMouseEvent event) {
		hand(event);
	}

	public void receiveEvent(PooledMouseEventB event) {
		hand(event);
	}

	public void receiveEvent(PooledMouseEventC event) {
		if (SkipButton.state == SkipButton.SHOWN && SkipButton.contains(event.x, event.y)) {
			SkipButton.state = SkipButton.PRESSED;
		}
		hand(event);
	}

	public void receiveEvent(PooledMouseEventD event) {
		if (SkipButton.state == SkipButton.PRESSED) {
			SkipButton.state = SkipButton.SHOWN;
		}
		hand(event);
	}

	/**
	 * Hands a key press, key release (command), drag or press (pointer event)
	 * to the parts until one uses it; the parts that follow the pointer or are
	 * pressed (Pointable, Touchable) also get the pointer's moves and releases.
	 */
	private void hand(Object event) {
		ObjectIterator i = parts.iterator();
		boolean used = false;
		while (!used && i.hasNext()) {
			Object part = i.next();
			if (part instanceof Pointable || part instanceof Touchable) {
				used = touch(part, event);
			} else if (part instanceof InputHandler && !(event instanceof PooledMouseEvent) && !(event instanceof PooledMouseEventD)) {
				InputHandler handler = (InputHandler) part;
				if (event instanceof PooledKeyEvent) {
					used = handler.onKeyEvent((PooledKeyEvent) event);
				} else if (event instanceof PooledKeyEventB) {
					used = handler.onCommandEvent((PooledKeyEventB) event);
				} else if (event instanceof PooledMouseEventB) {
					used = handler.onDragEvent((PooledMouseEventB) event);
				} else {
					used = handler.onPointerEvent((PooledMouseEventC) event);
				}
			}
		}
		i.delete();
	}

	private static boolean touch(Object part, Object event) {
		if (part instanceof Pointable) {
			if (event instanceof PooledMouseEvent) {
				return ((Pointable) part).onPointerMove((PooledMouseEvent) event);
			}
			if (event instanceof PooledMouseEventB) {
				return ((Pointable) part).onPointerDrag((PooledMouseEventB) event);
			}
		}
		if (part instanceof Touchable) {
			Touchable touched = (Touchable) part;
			if (event instanceof PooledMouseEventC) {
				return touched.onPointerDown((PooledMouseEventC) event);
			}
			if (event instanceof PooledMouseEventD) {
				return touched.onPointerUp((PooledMouseEventD) event);
			}
			if (event instanceof PooledKeyEvent) {
				return touched.onKeyDown((PooledKeyEvent) event);
			}
			if (event instanceof PooledKeyEventB) {
				return touched.onKeyUp((PooledKeyEventB) event);
			}
		}
		return false;
	}
}
