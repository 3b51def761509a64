package neat.system.graphics.renderer;

/**
 * Something the renderer draws into.
 */
public interface RenderTarget {

	public void delete();
}
