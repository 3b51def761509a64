package neat.system;

import neat.crypt.ObjectMap;

/**
 * A node of the program's tree of services. Each resource is attached to its
 * parent under a token; getKind(token) finds the resource attached under
 * token to this one or to the nearest of its parents that has one.
 */
public abstract class Resource implements Poolable, Engine {

	private Resource parent = null;
	private Object token = null;
	private ObjectMap children = null;

	/** Attaches this resource to parent (null: a root) under token. */
	public void attach(Resource parent, Object token) {
		detach();
		this.parent = parent;
		this.token = token;
		if (parent != null) {
			if (parent.children == null) {
				parent.children = ObjectMap.obtain();
			}
			parent.children.put(token, this);
		}
	}

	/** Takes this resource off its parent. */
	public void detach() {
		if (parent != null && parent.children != null && parent.children.get(token) == this) {
			parent.children.remove(token);
		}
		parent = null;
		token = null;
	}

	/** @return the resource attached under token here or to a parent, or null */
	public Object getKind(Object token) {
		for (Resource r = this; r != null; r = r.parent) {
			if (r.children != null) {
				Object found = r.children.get(token);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public Engine getService(Object token) {
		return (Engine) getKind(token);
	}

	/** @return the kind of this resource (one of its class's TYPE_ numbers) */
	public abstract int getKind();

	public void reuse() {
	}

	public void recycle() {
		detach();
		if (children != null) {
			children.delete();
			children = null;
		}
	}
}
