package neat.system.graphics.renderer;

/**
 * An image as the sprite manager holds it (see {@link RenderHandle}); every
 * one is a {@link Canvas}.
 */
public interface Surface {

	public int getWidth();

	public int getHeight();

	public void prepare();

	/** Rebuilds the image as it is drawn, after its state changed. */
	public void refresh();

	public void setVisible(boolean visible);

	public void setFlag(boolean flag);

	/** Tints the image with the colour (red, green, blue). */
	public void setFilter(int red, int green, int blue);

	public void clearFilter();

	/** @return true for a copy made of another image */
	public boolean isDerived();

	public boolean isInUse();

	public void fillRect(int x, int y, int width, int height, int color);

	public void draw(Surface source, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2);

	public void finishDrawing();

	public void setMask(Surface mask);

	public Surface getMask();

	public void setColorTable(int[] colorMatrix);

	public void setColorTransform(float scale, float offset);

	public void resetColorTransform();

	public void setTransform(float angle, boolean rotated, boolean centered, boolean scaled, float scaleX, float scaleY, boolean smooth);

	public void resetTransform();
}
