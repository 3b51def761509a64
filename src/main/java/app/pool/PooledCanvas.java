/*
 * Holds a large set of resource handles (offsets, hit areas, animations, sounds and more), each
 * deleted and cleared by recycle before ScaledSprite's recycle runs. Instances come from one
 * static ObjectPool built when the class initializes. obtain and newShadow take an object from
 * that pool, and release returns this one to it. The pool's element class is resolved by name
 * during initialization, so a failed lookup stops the class from loading.
 */
package app.pool;

import app.resource.RectangleClip;
import neat.crypt.ByteSource;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.geom.handle.GeomHandle;
import neat.geom.handle.VectorHandle;
import neat.system.ObjectPool;

public class PooledCanvas extends ScaledSprite {

	public ByteSource alignment = null;

	public Handle trackResource = null;

	public VectorHandle trackOffset = null;

	public RectangleClip trackHitArea = null;

	public Handle decreaseResource = null;

	public VectorHandle decreaseOffset = null;

	public ByteSource decreaseAnimation = null;

	public ByteSource decreaseHoverAnimation = null;

	public RectangleClip decreaseHitArea = null;

	public Handle increaseResource = null;

	public VectorHandle increaseOffset = null;

	public ByteSource increaseAnimation = null;

	public ByteSource increaseHoverAnimation = null;

	public RectangleClip increaseHitArea = null;

	public Handle knobResource = null;

	public VectorHandle trackStartOffset = null;

	public VectorHandle trackEndOffset = null;

	public ByteSource knobAnimation = null;

	public ByteSource knobHoverAnimation = null;

	public RectangleClip knobHitArea = null;

	public GeomHandle step = null;

	public ByteSource dragSound = null;

	public ByteSource clickSound = null;
	
	/**
	 * Set once in the static initializer and then handed to the pool's constructor as its element
	 * type.
	 */
	private static Class poolClass;

	private static String poolClassName;

	private static ObjectPool pool;

	static {
		// decode the pooled class's name, then create the pool for it
		char[] _chars = "oWP\r4aHL\r\u0014aHLF MFNU%}".toCharArray();
		// Each character is XORed with one of five keys chosen by its index mod 5; index 7 gives 7
		// % 5 = 2 and selects 0x20, and index 10 wraps back to 0xe.
		for (int _p = 0, _l = _p + _chars.length; _p < _l; ++_p) {
			_chars[_p] = (char) (_chars[_p] ^ (_p % 5 == 0 ? 0xe : 
					(_p % 5 == 1 ? 0x27 : (_p % 5 == 2 ? 0x20 : (_p % 5 == 3 ? 0x23 : 0x44)))));
		}
		// intern() makes the name the same String instance as any equal interned string.
		poolClassName = new String(_chars).intern();
		// poolClass has no initializer, so it is still null here; loadClass resolves the class,
		// the assignment caches it, and that Class becomes the pool's element type.
		pool = new ObjectPool(poolClass != null ? poolClass : (poolClass = PooledCanvas.loadClass(poolClassName)));
	}
	
	/**
	 * Hands this object back to the static pool that obtain and newShadow draw from.
	 */
	@Override
	public void release() {
		pool.free(this);
	}

	/**
	 * Draws from the same pool as obtain, so the result is the pooled class's instance viewed as a
	 * Shadow.
	 */
	public static Shadow newShadow() {
		return (Shadow)pool.obtain();
	}

	public static PooledCanvas obtain() {
		return (PooledCanvas)pool.obtain();
	}
	
/**
 * Adds nothing to reset; this class's resource fields are cleared in recycle instead.
 */
public void reuse() {
	super.reuse();
}
	
/**
 * Deletes each non-null resource and nulls its field, so a second call finds every field null and
 * deletes nothing twice; the parent's recycle runs last, after this class's fields are released.
 */
public void recycle() {
	if (alignment != null) {
		alignment.delete();
		alignment = null;
	}
	if (trackResource != null) {
		trackResource.delete();
		trackResource = null;
	}
	if (trackOffset != null) {
		trackOffset.delete();
		trackOffset = null;
	}
	if (trackHitArea != null) {
		trackHitArea.delete();
		trackHitArea = null;
	}
	if (decreaseResource != null) {
		decreaseResource.delete();
		decreaseResource = null;
	}
	if (decreaseOffset != null) {
		decreaseOffset.delete();
		decreaseOffset = null;
	}
	if (decreaseAnimation != null) {
		decreaseAnimation.delete();
		decreaseAnimation = null;
	}
	if (decreaseHoverAnimation != null) {
		decreaseHoverAnimation.delete();
		decreaseHoverAnimation = null;
	}
	if (decreaseHitArea != null) {
		decreaseHitArea.delete();
		decreaseHitArea = null;
	}
	if (increaseResource != null) {
		increaseResource.delete();
		increaseResource = null;
	}
	if (increaseOffset != null) {
		increaseOffset.delete();
		increaseOffset = null;
	}
	if (increaseAnimation != null) {
		increaseAnimation.delete();
		increaseAnimation = null;
	}
	if (increaseHoverAnimation != null) {
		increaseHoverAnimation.delete();
		increaseHoverAnimation = null;
	}
	if (increaseHitArea != null) {
		increaseHitArea.delete();
		increaseHitArea = null;
	}
	if (knobResource != null) {
		knobResource.delete();
		knobResource = null;
	}
	if (trackStartOffset != null) {
		trackStartOffset.delete();
		trackStartOffset = null;
	}
	if (trackEndOffset != null) {
		trackEndOffset.delete();
		trackEndOffset = null;
	}
	if (knobAnimation != null) {
		knobAnimation.delete();
		knobAnimation = null;
	}
	if (knobHoverAnimation != null) {
		knobHoverAnimation.delete();
		knobHoverAnimation = null;
	}
	if (knobHitArea != null) {
		knobHitArea.delete();
		knobHitArea = null;
	}
	if (step != null) {
		step.delete();
		step = null;
	}
	if (dragSound != null) {
		dragSound.delete();
		dragSound = null;
	}
	if (clickSound != null) {
		clickSound.delete();
		clickSound = null;
	}
	
	super.recycle();
}

	
	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError, keeping only its
	 * message; because that is an Error, the static initializer propagates it unwrapped and the
	 * class fails to initialize.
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
