package neat.system.graphics.renderer;

import neat.crypt.ByteSource;
import neat.geom.Matrix4;
import neat.geom.Point;

/**
 * The renderer as the scenes see it: it loads and makes images and the
 * colour matrices they are drawn with. The program's renderer is the
 * {@link SceneRenderer}.
 */
public interface Renderer {

	public int getWidth();

	public int getHeight();

	public boolean isDoubleBuffered();

	/** @return the image stored under path, a blank placeholder where there is none */
	public Surface loadImage(ByteSource path, int mode);

	public Surface loadPinnedImage(ByteSource path, int mode);

	public Surface createSurface(int width, int height, int mode);

	public Surface createPinnedSurface(int width, int height, int mode);

	public Surface allocatePinnedSurface(int width, int height);

	public Surface copySurface(Surface source);

	public void release(Surface surface);

	public void releasePinned(Surface surface);

	/** @return the colour matrix as the images take it */
	public int[] extractMatrix(Matrix4 matrix);

	/** @return a colour matrix adding offset to each channel */
	public Matrix4 buildTransform(Point offset);

	/** @return the colour matrix that inverts the colours */
	public Matrix4 buildMirror();

	/** @return a colour matrix mixing towards grey by param */
	public Matrix4 buildLuma(Point param);

	public Matrix4 buildColorMatrix(Point param, Point red, Point green, Point blue);

	/** @return a colour matrix scaling each channel by param */
	public Matrix4 buildIdentity(Point param);

	public Matrix4 buildScale3(Point red, Point green, Point blue);

	/** @return a colour matrix scaling the contrast by param */
	public Matrix4 buildBlur(Point param);

	public Matrix4 buildFilter(CompositeSpec spec);

	public Matrix4 buildFilterFromSpec(FilterSpec spec);

	/** @return the block of particle slots (SLOT_SIZE floats each) */
	public float[] getData();

	/** @return the offset in getData() of a free particle slot */
	public int allocate();

	/** Gives back the particle slot at offset. */
	public void free(int offset);
}
