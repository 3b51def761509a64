package app.graphics;

import app.resource.PathClip;
import neat.crypt.ByteSource;
import neat.crypt.dump.Handle;
import neat.core.shadow.Shader;
import neat.crypt.dump.Shadow;
import neat.crypt.dump.Handle;
import neat.media.brush.shadow.Brush;
import neat.media.image.shadow.Picture;
import neat.media.image.shadow.Sprite;
import neat.system.ObjectPool;

public class Scene extends Shadow {

	private static ObjectPool pool;

	/**
	 * Key for decoding the pooled class name.
	 */
	private final static int[] cipher = { 79, 59, 114, 24, 11 };

	/**
	 * Associated pool class.
	 */
	private static Class sceneClass;

	/**
	 * Associated pool class name.
	 */
	private static String sceneClassName;

	static {
		char[] buf = ".K\u00026l=Z\u0002pb,H\\Kh*U\u0017".toCharArray();
		for (int i = 0, imax = buf.length; i < imax; ++i)
			buf[i] = (char) (buf[i] ^ cipher[i % 5]);
		sceneClassName = new String(buf).intern();
		pool = new ObjectPool(sceneClass != null ? sceneClass : (sceneClass = forName(sceneClassName)));
	}

	/**
	 * Returns this object to the scene pool.
	 */
	public void release() {
		pool.release(this);
	}

	/**
	 * Returns an object from the scene pool.
	 * 
	 * @return an object from the scene pool
	 */
	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	/**
	 * Returns an object from the scene pool.
	 * 
	 * @return an object from the scene pool
	 */
	public static Scene newScene() {
		return (Scene) pool.obtain();
	}

	/**
	 * Resets the fields to their defaults.
	 */
	public void reuse() {
		super.reuse();
		maxDepth = 1000;
		offsetX = 0;
		limitX = 1000;
		limitY = 1000;
		scale = 0;
		originX = 0;
		originY = 0;
		stepX = 2;
		stepY = 2;
		phase = 0;
		alpha = 1000;
		zoom = 1;
	}

	/**
	 * Deletes the held objects and clears their references.
	 */
	public void recycle() {
		if (backdrop != null) {
			backdrop.delete();
			backdrop = null;
		}
		if (brushA != null) {
			brushA.delete();
			brushA = null;
		}
		if (brushB != null) {
			brushB.delete();
			brushB = null;
		}
		if (texture != null) {
			texture.delete();
			texture = null;
		}
		if (overlay != null) {
			overlay.delete();
			overlay = null;
		}
		if (brushC != null) {
			brushC.delete();
			brushC = null;
		}
		if (outline != null) {
			outline.delete();
			outline = null;
		}
		if (brushD != null) {
			brushD.delete();
			brushD = null;
		}
		if (gradient != null) {
			gradient.delete();
			gradient = null;
		}
		if (brushE != null) {
			brushE.delete();
			brushE = null;
		}
		if (layerA != null) {
			layerA.delete();
			layerA = null;
		}
		if (layerB != null) {
			layerB.delete();
			layerB = null;
		}
		if (pathA != null) {
			pathA.delete();
			pathA = null;
		}
		if (matrix != null) {
			matrix.delete();
			matrix = null;
		}
		if (clipA != null) {
			clipA.delete();
			clipA = null;
		}
		if (pathB != null) {
			pathB.delete();
			pathB = null;
		}
		if (clipB != null) {
			clipB.delete();
			clipB = null;
		}
		if (clipC != null) {
			clipC.delete();
			clipC = null;
		}
		if (clipD != null) {
			clipD.delete();
			clipD = null;
		}
		if (clipE != null) {
			clipE.delete();
			clipE = null;
		}
		if (clipF != null) {
			clipF.delete();
			clipF = null;
		}
		if (clipG != null) {
			clipG.delete();
			clipG = null;
		}
		if (maskA != null) {
			maskA.delete();
			maskA = null;
		}
		if (maskB != null) {
			maskB.delete();
			maskB = null;
		}
		if (clipH != null) {
			clipH.delete();
			clipH = null;
		}
		if (shaderA != null) {
			shaderA.delete();
			shaderA = null;
		}
		if (shaderB != null) {
			shaderB.delete();
			shaderB = null;
		}
		if (clipI != null) {
			clipI.delete();
			clipI = null;
		}
		if (shaderC != null) {
			shaderC.delete();
			shaderC = null;
		}
		if (clipJ != null) {
			clipJ.delete();
			clipJ = null;
		}
		if (clipK != null) {
			clipK.delete();
			clipK = null;
		}
		super.recycle();
	}

	public Handle backdrop = null;

	public Brush brushA = null;

	public Picture brushB = null;

	public PathClip texture = null;

	public Handle overlay = null;

	public Picture brushC = null;

	public int maxDepth;

	public Handle outline = null;

	public Picture brushD = null;

	public Handle gradient = null;

	public Picture brushE = null;

	public Brush layerA = null;

	public Brush layerB = null;

	public Sprite pathA = null;

	public int offsetX;

	public int limitX;

	public int limitY;

	public float scale;

	public Handle matrix = null;

	public ByteSource clipA = null;

	public Sprite pathB = null;

	public int originX;

	public int originY;

	public int stepX;

	public int stepY;

	public int phase;

	public ByteSource clipB = null;

	public ByteSource clipC = null;

	public ByteSource clipD = null;

	public ByteSource clipE = null;

	public ByteSource clipF = null;

	public ByteSource clipG = null;

	public Handle maskA = null;

	public Handle maskB = null;

	public ByteSource clipH = null;

	public Shader shaderA = null;

	public Shader shaderB = null;

	public ByteSource clipI = null;

	public Shader shaderC = null;

	public ByteSource clipJ = null;

	public ByteSource clipK = null;

	public int alpha;

	public int zoom;

	/**
	 * Performs a static lookup on a class type.
	 *
	 * @param className the fully qualified name of the desired class
	 * @return the found class
	 */
	static Class forName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
