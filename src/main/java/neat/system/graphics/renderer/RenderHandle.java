package neat.system.graphics.renderer;

import neat.crypt.ByteSource;

/**
 * An image as the scenes hold it: loaded under a key or made blank, kept
 * while it is retained, drawn with its blend, transform and effect. Every
 * image the renderer makes is a {@link Canvas}.
 */
public interface RenderHandle {

	public void retain();

	public boolean isRetained();

	public void setAutoRelease(boolean autoRelease);

	public boolean isAutoRelease();

	/** @return the key the image was loaded under, null for a made one */
	public ByteSource getKey();

	public int getWidth();

	public int getHeight();

	public void setFiltering(boolean smooth);

	public void setAnchor(RenderHandle anchor);

	public RenderHandle getAnchor();

	public void prepare();

	public void finish();

	public void fillRect(int x, int y, int width, int height, int color);

	public void drawImage(RenderHandle source, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2);

	public void setEffect(int[] colorMatrix);

	public void setBlend(float scale, float offset);

	public void clearBlend();

	public void setTransform(float angle, float pivotX, float pivotY, float skew, float scaleX, float scaleY, boolean flip);

	public void clearTransform();
}
