package engine.scene.layer;

/**
 * What owns sockets (Socket): it is told when one of its sockets changes and
 * when one is bound to the socket of another owner.
 */
public interface Layerable {

	void onSocketChanged(Socket socket);

	void onSocketBound(Socket socket, Layerable other);
}
