package engine.scene.layer;

import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * A link point of an owner (Layerable): linking two sockets binds them to
 * each other (each owner is told of the other), a socket is linked to one
 * socket at a time, and deleting it unlinks it.
 */
public class Socket implements Poolable {

	private static ObjectPool pool = new ObjectPool(Socket.class);

	private Layerable owner = null;
	private Socket linked = null;

	public static Socket create(Layerable owner) {
		Socket socket = (Socket) pool.obtain();
		socket.owner = owner;
		return socket;
	}

	public Layerable getOwner() {
		return owner;
	}

	/** @return the socket this one is linked to, or null */
	public Socket getLinked() {
		return linked;
	}

	/** Links this socket and other (null: unlinks it). */
	public void link(Socket other) {
		if (linked == other) {
			return;
		}
		Socket old = linked;
		linked = null;
		if (old != null) {
			old.link(null);
		}
		linked = other;
		if (other != null) {
			other.link(this);
			owner.onSocketBound(this, other.owner);
		}
		owner.onSocketChanged(this);
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
	}

	public void recycle() {
		link(null);
		owner = null;
	}
}
