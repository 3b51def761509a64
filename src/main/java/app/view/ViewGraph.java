package app.view;

import java.lang.reflect.Method;

import neat.crypt.ByteSource;
import neat.crypt.ObjectIterator;
import neat.crypt.ObjectList;
import neat.crypt.ObjectMap;
import neat.dump.core.Command;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * The views of a scene, by the name of the record each was made for. A view
 * taken out is deleted at the next flush(), after the listeners were told.
 */
public class ViewGraph implements Poolable {

	private static ObjectPool pool = new ObjectPool(ViewGraph.class);

	/** name of the record -> ObjectList of its views */
	private ObjectMap views = null;
	private ObjectList removed = null;
	private ObjectList listeners = null;
	private boolean ready = false;

	public static ViewGraph obtain() {
		return (ViewGraph) pool.obtain();
	}

	/** @return the view the command's own createView() makes, added to the graph; null if it makes none */
	public View createView(Command command) {
		View view;
		try {
			Method factory = command.getClass().getMethod("createView");
			view = (View) factory.invoke(command);
		} catch (ReflectiveOperationException | ClassCastException e) {
			throw new RuntimeException(command.toString(), e);
		}
		if (view != null) {
			view.setKey(command.name());
			addView(view);
		}
		return view;
	}

	public View createOwnedView(Command command, ViewOwner owner) {
		View view = createView(command);
		if (view != null) {
			owner.adopt(view);
		}
		return view;
	}

	public void addView(View view) {
		ObjectList list = (ObjectList) views.get(view.getKey());
		if (list == null) {
			list = ObjectList.obtain();
			views.put(view.getKey().copy(), list);
		}
		list.add(view);
		ready = false;
		for (int i = 0; i < listeners.size(); i++) {
			((Listener) listeners.get(i)).viewAdded(view);
		}
	}

	/** Takes out the views of the record named key. */
	public void removeView(ByteSource key) {
		ObjectList list = (ObjectList) views.get(key);
		if (list == null) {
			return;
		}
		ByteSource name = (ByteSource) views.keyOf(list);
		views.remove(key);
		name.delete();
		for (int i = 0; i < list.size(); i++) {
			View view = (View) list.get(i);
			removed.add(view);
			for (int j = 0; j < listeners.size(); j++) {
				((Listener) listeners.get(j)).viewRemoved(view);
			}
		}
		list.delete();
	}

	public void clear() {
		while (views.size() > 0) {
			removeView((ByteSource) views.keyAt(0));
		}
	}

	public boolean contains(ByteSource key) {
		return views.containsKey(key);
	}

	/** @return the first view of the record named key, or null */
	public View getView(ByteSource key) {
		ObjectList list = (ObjectList) views.get(key);
		return list == null ? null : (View) list.get(0);
	}

	public ObjectIterator viewsOf(ByteSource key) {
		ObjectList list = (ObjectList) views.get(key);
		return list == null ? neat.util.EmptyObjectIterator.empty() : list.iterator();
	}

	public ObjectIterator keys() {
		return views.keys();
	}

	/** Deletes the views taken out. */
	public void flush() {
		while (removed.size() > 0) {
			((View) removed.removeLast()).delete();
		}
	}

	/** Ends a frame: the views taken out go, and the graph is ready. */
	public void endFrame() {
		flush();
		ready = true;
	}

	/** @return true once a frame ended since the last view was added */
	public boolean isReady() {
		return ready;
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		views = ObjectMap.obtain();
		removed = ObjectList.obtain();
		listeners = ObjectList.obtain();
		ready = false;
	}

	public void recycle() {
		clear();
		flush();
		views.delete();
		removed.delete();
		listeners.delete();
		views = null;
		removed = listeners = null;
	}
}
