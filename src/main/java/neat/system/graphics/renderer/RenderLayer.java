package neat.system.graphics.renderer;

/**
 * A layer of the renderer as the scenes use it: an image shown in a
 * rectangle of the screen, under the objects drawn in it. Every layer is a
 * {@link Config}.
 */
public interface RenderLayer {

	public void setImage(RenderHandle image);

	public RenderHandle getImage();

	public void clearImage();

	public void setVisible(boolean visible);

	public void setEnabled(boolean enabled);

	/** @param alpha the opacity, 0 to 1 */
	public void setAlpha(float alpha);

	/** Shows only the part (x, y, width, height) of the image. */
	public void setClip(int x, int y, int width, int height);

	/** Places the layer on the screen. */
	public void setViewport(int x, int y, int width, int height);

	/** Draws the image at scale in place of stretching it over the layer. */
	public void setScale(float scaleX, float scaleY);

	public void resetScale();

	public int getWidth();

	public int getHeight();
}
