package app.pool;

import app.resource.RectangleClip;
import neat.crypt.ByteSource;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.geom.path.GeomPath;
import neat.geom.shape.buffer.GeomBuffer;
import neat.system.ObjectPool;

public class PooledCanvas extends ScaledSprite {

	public ByteSource vertexBuffer = null;

	public Handle indexBuffer = null;

	public GeomBuffer colorBuffer = null;

	public RectangleClip depthBuffer = null;

	public Handle stencilBuffer = null;

	public GeomBuffer normalBuffer = null;

	public ByteSource uvBuffer = null;

	public ByteSource tangentBuffer = null;

	public RectangleClip matrixState = null;

	public Handle lightBuffer = null;

	public GeomBuffer shadowBuffer = null;

	public ByteSource maskBuffer = null;

	public ByteSource blendState = null;

	public RectangleClip clipState = null;

	public Handle fogBuffer = null;

	public GeomBuffer jointBuffer = null;

	public GeomBuffer weightBuffer = null;

	public ByteSource pathBuffer = null;

	public ByteSource strokeBuffer = null;

	public RectangleClip textState = null;

	public GeomPath glyphMap = null;

	public ByteSource cursorBuffer = null;

	public ByteSource overlayBuffer = null;
	
	private static Class poolClass;

	private static String poolClassName;

	private static ObjectPool pool;

	static {
		// decode the pooled class's name, then create the pool for it
		char[] _chars = "oWP\r4aHL\r\u0014aHLF MFNU%}".toCharArray();
		for (int _p = 0, _l = _p + _chars.length; _p < _l; ++_p) {
			_chars[_p] = (char) (_chars[_p] ^ (_p % 5 == 0 ? 0xe : 
					(_p % 5 == 1 ? 0x27 : (_p % 5 == 2 ? 0x20 : (_p % 5 == 3 ? 0x23 : 0x44)))));
		}
		poolClassName = new String(_chars).intern();
		pool = new ObjectPool(poolClass != null ? poolClass : (poolClass = PooledCanvas.loadClass(poolClassName)));
	}
	
	@Override
	public void release() {
		pool.free(this);
	}

	public static Shadow newShadow() {
		return (Shadow)pool.obtain();
	}

	public static PooledCanvas obtain() {
		return (PooledCanvas)pool.obtain();
	}
	
public void reuse() {
	super.reuse();
}
	
public void recycle() {
	if (vertexBuffer != null) {
		vertexBuffer.delete();
		vertexBuffer = null;
	}
	if (indexBuffer != null) {
		indexBuffer.delete();
		indexBuffer = null;
	}
	if (colorBuffer != null) {
		colorBuffer.delete();
		colorBuffer = null;
	}
	if (depthBuffer != null) {
		depthBuffer.delete();
		depthBuffer = null;
	}
	if (stencilBuffer != null) {
		stencilBuffer.delete();
		stencilBuffer = null;
	}
	if (normalBuffer != null) {
		normalBuffer.delete();
		normalBuffer = null;
	}
	if (uvBuffer != null) {
		uvBuffer.delete();
		uvBuffer = null;
	}
	if (tangentBuffer != null) {
		tangentBuffer.delete();
		tangentBuffer = null;
	}
	if (matrixState != null) {
		matrixState.delete();
		matrixState = null;
	}
	if (lightBuffer != null) {
		lightBuffer.delete();
		lightBuffer = null;
	}
	if (shadowBuffer != null) {
		shadowBuffer.delete();
		shadowBuffer = null;
	}
	if (maskBuffer != null) {
		maskBuffer.delete();
		maskBuffer = null;
	}
	if (blendState != null) {
		blendState.delete();
		blendState = null;
	}
	if (clipState != null) {
		clipState.delete();
		clipState = null;
	}
	if (fogBuffer != null) {
		fogBuffer.delete();
		fogBuffer = null;
	}
	if (jointBuffer != null) {
		jointBuffer.delete();
		jointBuffer = null;
	}
	if (weightBuffer != null) {
		weightBuffer.delete();
		weightBuffer = null;
	}
	if (pathBuffer != null) {
		pathBuffer.delete();
		pathBuffer = null;
	}
	if (strokeBuffer != null) {
		strokeBuffer.delete();
		strokeBuffer = null;
	}
	if (textState != null) {
		textState.delete();
		textState = null;
	}
	if (glyphMap != null) {
		glyphMap.delete();
		glyphMap = null;
	}
	if (cursorBuffer != null) {
		cursorBuffer.delete();
		cursorBuffer = null;
	}
	if (overlayBuffer != null) {
		overlayBuffer.delete();
		overlayBuffer = null;
	}
	
	super.recycle();
}

	
	static Class loadClass(String className) {
		Class loadedClass = null;
		try {
			loadedClass = Class.forName(className);
		}
		catch (ClassNotFoundException cnfx) {
			throw new NoClassDefFoundError(cnfx.getMessage());
		}
		return loadedClass;
	}
}
