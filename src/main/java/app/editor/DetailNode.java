package app.editor;

/**
 * The detail node, one of the UI scene's exclusive nodes (Scene2.showDetailNodeWith).
 */
public abstract class DetailNode extends Actor {

	/**
	 * Each implementation sets what these values mean; nothing here fixes their ranges.
	 */
	public abstract void configure(neat.crypt.ByteSource first, neat.crypt.ByteSource second, boolean flag, int a, int b, int c, boolean flag1, boolean flag2);

	public abstract void rebuild();
}
