package neat.system.graphics.renderer;

/**
 * The record of an animated image: the size its frames are made at.
 */
public class AnimShadow {

	public int width;
	public int height;
}
