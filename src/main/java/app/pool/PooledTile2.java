/*
 * Pooled renderable with many buffer, edge and corner handles plus two integer limits, drawn from
 * a static ObjectPool created during class initialization. The pool's element class is resolved by
 * name from a character array decoded with a five-key XOR cycle, and a failed lookup leaves the
 * class uninitialized. obtain and newShadow take objects from the pool and release returns this
 * one. reuse restores the limits, and recycle deletes every held handle before the parent's
 * recycle runs.
 */
package app.pool;

import app.editor.Actor;
import app.editor.Scene2;
import app.editor.TileFactory;
import neat.crypt.ByteSource;
import neat.crypt.dump.Handle;
import neat.crypt.dump.DumpList;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

public class PooledTile2 extends PooledRenderable {

	private static Class poolClass;

	private static String poolClassName;
	
	/**
	 * Shared by all instances and created once in the static block below.
	 */
	private static ObjectPool pool;
	
	static {
		// decode the pooled class's name, then create the pool for it
		char[] _chars = "\u001F~P9q\u0011aL9Q\u0011aLre*gLr3".toCharArray();
		// Index mod 5 selects the key: indexes 0 and 5 use 0x7e, index 1 uses 0xe, index 4 uses
		// 0x1, and the cycle repeats from there.
		for (int _p = 0, _l = _p + _chars.length; _p < _l; ++_p) {
			_chars[_p] = (char) (_chars[_p] ^ (_p % 5 == 0 ? 0x7e : 
					(_p % 5 == 1 ? 0xe : (_p % 5 == 2 ? 0x20 : (_p % 5 == 3 ? 0x17 : 0x1)))));
		}
		poolClassName = new String(_chars).intern();
		// loadClass runs here because poolClass is still null; a NoClassDefFoundError from it
		// stops class initialization.
		pool = new ObjectPool(poolClass != null ? poolClass : (poolClass = PooledTile2.loadClass(poolClassName)));
	}

	/**
	 * Every handle and list field from here on starts null, and recycle deletes each one and sets
	 * it back to null.
	 */
	public Handle vertexBuffer = null;

	public DumpList matrixState = null;

	public ByteSource indexBuffer = null;

	public Handle colorBuffer = null;

	public Handle uvBuffer = null;

	public Handle normalBuffer = null;

	public Handle tangentBuffer = null;

	public ByteSource jointBuffer = null;

	public Handle weightBuffer = null;
	
	public Handle pathBuffer = null;
	
	public Handle strokeBuffer = null;
	
	public Handle fillBuffer = null;
	
	public ByteSource clipBuffer = null;

	public Handle maskBuffer = null;

	public ByteSource shadowBuffer = null;

	public Handle lightBuffer = null;
	
	public ByteSource fogBuffer = null;
	
	public Handle textBuffer = null;

	public ByteSource glyphBuffer  = null;
	
	public Handle cursorBuffer = null;
	
	public ByteSource overlayBuffer = null;

	public ByteSource selectionBuffer = null;
	
	public Handle hitBuffer = null;
			
	public Handle leftEdge = null;
	
	public Handle rightEdge = null;
	
	public Handle topEdge = null;

	public Handle bottomEdge = null;
	
	public Handle cornerA = null;
	
	public Handle cornerB = null;
	
	/**
	 * Plain ints that recycle leaves untouched; reuse sets both to 1000.
	 */
	public int limitX;
	
	public int limitY;

	/**
	 * Creates a TileFactory actor for the given scene and does not touch the pool.
	 */
	public Actor createActor(Scene2 scene) {
		return TileFactory.create(scene);				
	}

	public void release() {
		pool.free(this);
	}

	public static Shadow newShadow() {
		return (Shadow)pool.obtain();
	}

	public static PooledTile2 obtain() {
		return (PooledTile2)pool.obtain();
	}
	
	/**
	 * The parent's reset runs first, then both limits go back to 1000, so after reuse an object
	 * has limitX = 1000 and limitY = 1000 whatever a previous user set.
	 */
	public void reuse() {
		super.reuse();
		limitX = 1000;
		limitY = 1000;
	}
	
/**
 * Each field is deleted only when it is non-null and is then set to null, so a second call deletes
 * nothing. topEdge is handled last rather than in declaration order, which changes only the order
 * of the deletes.
 */
public void recycle() {
	if (vertexBuffer != null) {
		vertexBuffer.delete();
		vertexBuffer = null;
	}
	if (matrixState != null) {
		matrixState.delete();
		matrixState = null;
	}
	if (indexBuffer != null) {
		indexBuffer.delete();
		indexBuffer = null;
	}
	if (colorBuffer != null) {
		colorBuffer.delete();
		colorBuffer = null;
	}
	if (uvBuffer != null) {
		uvBuffer.delete();
		uvBuffer = null;
	}
	if (normalBuffer != null) {
		normalBuffer.delete();
		normalBuffer = null;
	}
	if (tangentBuffer != null) {
		tangentBuffer.delete();
		tangentBuffer = null;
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
	if (fillBuffer != null) {
		fillBuffer.delete();
		fillBuffer = null;
	}
	if (clipBuffer != null) {
		clipBuffer.delete();
		clipBuffer = null;
	}
	if (maskBuffer != null) {
		maskBuffer.delete();
		maskBuffer = null;
	}
	if (shadowBuffer != null) {
		shadowBuffer.delete();
		shadowBuffer = null;
	}
	if (lightBuffer != null) {
		lightBuffer.delete();
		lightBuffer = null;
	}
	if (fogBuffer != null) {
		fogBuffer.delete();
		fogBuffer = null;
	}
	if (textBuffer != null) {
		textBuffer.delete();
		textBuffer = null;
	}
	if (glyphBuffer != null) {
		glyphBuffer.delete();
		glyphBuffer = null;
	}
	if (cursorBuffer != null) {
		cursorBuffer.delete();
		cursorBuffer = null;
	}
	if (overlayBuffer != null) {
		overlayBuffer.delete();
		overlayBuffer = null;
	}
	if (selectionBuffer != null) {
		selectionBuffer.delete();
		selectionBuffer = null;
	}
	if (hitBuffer != null) {
		hitBuffer.delete();
		hitBuffer = null;
	}
	if (leftEdge != null) {
		leftEdge.delete();
		leftEdge = null;
	}
	if (rightEdge != null) {
		rightEdge.delete();
		rightEdge = null;
	}
	if (bottomEdge != null) {
		bottomEdge.delete();
		bottomEdge = null;
	}
	if (cornerA != null) {
		cornerA.delete();
		cornerA = null;
	}
	if (cornerB != null) {
		cornerB.delete();
		cornerB = null;
	}
	if (topEdge != null) {
		topEdge.delete();
		topEdge = null;
	}
	
	// The parent's cleanup runs only after all of this class's handles have been deleted.
	super.recycle();
}

	
	/**
	 * Wraps ClassNotFoundException in NoClassDefFoundError, keeping only the message; because the
	 * result is an Error, the static block propagates it as-is.
	 */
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
