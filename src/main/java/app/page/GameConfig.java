package app.page;

import java.awt.event.WindowEvent;

import app.game.GameView;
import app.page.element.ElementSource;
import app.page.element.LayerElement;
import app.page.element.LayerNode;
import app.page.element.RequestElement;
import app.view.View;
import app.view.ViewGraph;
import neat.crypt.ByteSource;
import neat.crypt.ObjectList;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.dump.core.Command;
import neat.system.ObjectPool;
import neat.system.Poolable;
import neat.system.ServiceHost;
import neat.system.event.BaseEvent;
import neat.system.graphics.renderer.Config;
import neat.system.input.Slot;
import neat.system.input.PooledKeyEvent;
import neat.system.input.PooledKeyEventB;
import neat.system.input.PooledMouseEvent;
import neat.system.input.PooledMouseEventB;
import neat.system.input.PooledMouseEventC;
import neat.system.input.PooledMouseEventD;

/**
 * The page handler: runs the views of a page's elements. start() opens the
 * view of each element of the page's source (a node view is bound, loaded
 * and then ticked each frame; a scene is bound to the program's services);
 * a selected request item is handed to the game-state sessions, which open
 * the layer it asks for. The page screen enters the handler around each call.
 */
public class GameConfig implements Poolable {

	private static ObjectPool pool = new ObjectPool(GameConfig.class);

	private ServiceHost services = null;
	private ByteSource rootNode = null;
	private ByteSource fromNode = null;
	private ByteSource toNode = null;
	private boolean paused;
	/** milliseconds left of the pause; 0 for a pause without end */
	private long pauseLeft;
	/** the time of the last refresh, or -1 */
	private long lastRefresh;
	private ElementSource source = null;
	private int selected;
	private boolean started;
	private boolean disposed;
	private ViewGraph graph = null;
	/** the nodes registered to stay when the views are flushed */
	private ObjectList kept = null;

	public static GameConfig obtain() {
		return (GameConfig) pool.obtain();
	}

	/** Runs the next calls for screen, with its services. */
	public void enter(PageScreen screen) {
		services = (ServiceHost) screen.getService(ServiceHost.ID);
	}

	/** Ends the screen's call: the views taken out in it are deleted. */
	public void leave(PageScreen screen) {
		graph.flush();
	}

	/** @return the service the program runs under token, or null */
	public Object getService(Object token) {
		return services == null ? null : services.getKind(token);
	}

	private static ByteSource keep(ByteSource old, ByteSource text) {
		if (old != null) {
			old.delete();
		}
		return text == null ? null : text.copy();
	}

	public void setRootNode(ByteSource node) {
		rootNode = keep(rootNode, node);
	}

	public void setEndpoints(ByteSource from, ByteSource to) {
		fromNode = keep(fromNode, from);
		toNode = keep(toNode, to);
	}

	/** @return the root node: the key the page's saved documents and records are named after */
	public ByteSource getDefaultKey() {
		return rootNode;
	}

	public ByteSource getFallbackA() {
		return fromNode;
	}

	public ByteSource getFallbackB() {
		return toNode;
	}

	/** Pauses the views (for duration milliseconds; 0: until resumed) or resumes them. */
	public void setPaused(boolean paused, long duration) {
		this.paused = paused;
		pauseLeft = duration;
	}

	public void setSource(ElementSource source) {
		if (this.source != null) {
			this.source.delete();
		}
		this.source = source;
	}

	/**
	 * @return the index of the item named name among the items start up to
	 *         end (-1: the last), looking at no more than limit (-1: all) of
	 *         them; -1 if it is not there (or the page has no source yet)
	 */
	public int findIndex(ByteSource name, int start, int end, int limit) {
		if (source == null) {
			return -1;
		}
		int last = end < 0 ? source.items.size() : Math.min(end, source.items.size());
		if (limit >= 0) {
			last = Math.min(last, start + limit);
		}
		for (int i = Math.max(start, 0); i < last; i++) {
			if (name.equals(source.items.keyAt(i))) {
				return i;
			}
		}
		return -1;
	}

	/** Selects the item at index; a request item goes to the sessions once the page runs. */
	public void selectItem(int index) {
		selected = index;
		if (started) {
			openSelected();
		}
	}

	/**
	 * Opens the views of the page's elements, then the selected request. The
	 * game-state session keeps the game's values (GameView).
	 */
	public void start() {
		for (int i = 0; i < source.items.size(); i++) {
			Shadow element = ((Handle) source.items.valueAt(i)).resolve();
			if (element instanceof Command && !(element instanceof RequestElement)) {
				View view = open((Command) element);
				if (view instanceof ZoneSession) {
					GameView.getInstance().setSession((ZoneSession) view);
				}
			} else if (element != null) {
				element.delete();
			}
		}
		started = true;
		openSelected();
	}

	private void openSelected() {
		if (selected < 0 || selected >= source.items.size()) {
			return;
		}
		Shadow item = ((Handle) source.items.valueAt(selected)).resolve();
		if (item instanceof RequestElement) {
			ObjectList views = views();
			for (int i = 0; i < views.size(); i++) {
				if (views.get(i) instanceof ZoneSession) {
					((ZoneSession) views.get(i)).openRequest((RequestElement) item);
				}
			}
			views.delete();
		}
		if (item != null) {
			item.delete();
		}
	}

	/** @return the view the element makes, bound to this page */
	View open(Command element) {
		View view = graph.createView(element);
		if (view instanceof PooledNode) {
			PooledNode node = (PooledNode) view;
			node.gameManager = this;
			node.bind(element);
			node.onLoad();
			return view;
		}
		if (view instanceof BaseScene) {
			BaseScene scene = (BaseScene) view;
			scene.setEngine(services);
			LayerNode layers = element instanceof LayerElement ? ((LayerElement) element).layerNode : null;
			for (int i = 0; layers != null && i < layers.size(); i++) {
				Config layer = (Config) scene.applyView((Handle) layers.valueAt(i));
				if (layer != null) {
					layer.setActive(true);
				}
			}
		}
		element.delete();
		return view;
	}

	/** @return the view of a layer element (the element is the page's from now on) */
	public View openView(LayerElement element) {
		return open(element);
	}

	/** Keeps the node when the views are flushed. */
	public void register(PooledNode node) {
		if (!kept.contains(node)) {
			kept.add(node);
		}
	}

	/** Takes out every view but the registered nodes; they are deleted at the end of the frame. */
	public void flushAll() {
		ObjectList views = views();
		for (int i = 0; i < views.size(); i++) {
			View view = (View) views.get(i);
			if (!kept.contains(view) && graph.contains(view.getKey())) {
				graph.removeView(view.getKey());
			}
		}
		views.delete();
	}

	/**
	 * Hands on a record found for a request: a page element gets its view
	 * opened (after the views of its name are taken out, if replace); any
	 * other record is deleted.
	 */
	public void releaseObject(Shadow record, boolean replace) {
		if (!(record instanceof Command)) {
			record.delete();
			return;
		}
		if (replace && record.name() != null) {
			graph.removeView(record.name());
		}
		open((Command) record);
	}

	/** @return the views of the page, in a list the caller deletes */
	private ObjectList views() {
		ObjectList views = ObjectList.obtain();
		neat.crypt.ObjectIterator keys = graph.keys();
		while (keys.hasNext()) {
			neat.crypt.ObjectIterator of = graph.viewsOf((ByteSource) keys.next());
			while (of.hasNext()) {
				views.add(of.next());
			}
			of.delete();
		}
		keys.delete();
		return views;
	}

	/** A system event: when the window closes, the sessions save the game state. */
	public void onEvent(int code) {
		if (code != WindowEvent.WINDOW_CLOSING) {
			return;
		}
		ObjectList views = views();
		for (int i = 0; i < views.size(); i++) {
			if (views.get(i) instanceof ZoneSession) {
				((ZoneSession) views.get(i)).saveData();
			}
		}
		views.delete();
	}

	/** A frame: the node views move on by the time since the last one, unless paused. */
	public void refresh() {
		long now = System.currentTimeMillis();
		int elapsed = lastRefresh < 0 ? 0 : (int) (now - lastRefresh);
		lastRefresh = now;
		if (paused) {
			if (pauseLeft <= 0 || (pauseLeft -= elapsed) > 0) {
				return;
			}
			paused = false;
		}
		ObjectList views = views();
		for (int i = 0; i < views.size(); i++) {
			if (views.get(i) instanceof PooledNode) {
				((PooledNode) views.get(i)).tick(elapsed);
			}
		}
		views.delete();
		graph.endFrame();
	}

	/** Hands an input event to the views that take input. */
	public void dispatchInput(BaseEvent event) {
		ObjectList views = views();
		for (int i = 0; i < views.size(); i++) {
			if (views.get(i) instanceof Slot) {
				Slot view = (Slot) views.get(i);
				if (event instanceof PooledKeyEvent) {
					view.receiveEvent((PooledKeyEvent) event);
				} else if (event instanceof PooledKeyEventB) {
					view.receiveEvent((PooledKeyEventB) event);
				} else if (event instanceof PooledMouseEvent) {
					view.receiveEvent((PooledMouseEvent) event);
				} else if (event instanceof PooledMouseEventB) {
					view.receiveEvent((PooledMouseEventB) event);
				} else if (event instanceof PooledMouseEventC) {
					view.receiveEvent((PooledMouseEventC) event);
				} else {
					view.receiveEvent((PooledMouseEventD) event);
				}
			}
		}
		views.delete();
	}

	public boolean isDisposed() {
		return disposed;
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		graph = ViewGraph.obtain();
		kept = ObjectList.obtain();
		selected = -1;
		lastRefresh = -1;
		paused = false;
		started = false;
		disposed = false;
	}

	/** Deletes the page's views and what the handler kept. */
	public void recycle() {
		disposed = true;
		GameView.getInstance().setSession(null);
		graph.delete();
		graph = null;
		kept.delete();
		kept = null;
		setSource(null);
		rootNode = keep(rootNode, null);
		fromNode = keep(fromNode, null);
		toNode = keep(toNode, null);
		services = null;
	}
}
