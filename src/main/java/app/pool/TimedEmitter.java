package app.pool;

import app.editor.StateMachineWidget;
import app.resource.RectangleClip;
import neat.crypt.ByteSource;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.geom.handle.VectorHandle;
import neat.system.ObjectPool;
import app.editor.Scene2;
import app.editor.Actor;

public class TimedEmitter extends PooledRenderable {
	private static ObjectPool pool;
	public ByteSource xValues = null;
	public ByteSource yValues = null;
	public RectangleClip primaryBounds = null;
	public RectangleClip secondaryBounds = null;
	public Handle viewId = null;
	public RectangleClip hitBounds = null;
	public Handle nextButtonSpec = null;
	public Handle backButtonSpec = null;
	public Handle toggleButtonSpec = null;
	public Handle overlayId = null;
	public Handle frontImage = null;
	public Handle sideImage = null;
	public Handle bottomImage = null;
	public Handle shadowImage = null;
	public VectorHandle shadowExtent = null;
	public float alphaScale;
	public int duration;
	public Handle leftImage = null;
	public Handle rightImage = null;
	public int swipeDistance;
	public RectangleClip swipeBounds = null;
	public int swipeDuration;
	public int spinSpeed;
	public int spinFrames;
	private static Class poolClass;
	private static String poolClassName;

	static {
		// decode the name of the pooled class
		char[] chars = "q/W\u0009q\u007F0K\u0009Uy2BCD}6SSdb".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 16;
					break;
				case 1:
					key = 95;
					break;
				case 2:
					key = 39;
					break;
				case 3:
					key = 39;
					break;
				default:
					key = 1;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		poolClassName = new String(chars).intern();
		pool = new ObjectPool(poolClass != null ? poolClass : (poolClass = loadClass(poolClassName)));
	}

	public Actor createActor(Scene2 scene) {
		return StateMachineWidget.create(scene);
	}
	public void release() {
		pool.release(this);
	}
	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}
	public static TimedEmitter obtain() {
		return (TimedEmitter) pool.obtain();
	}
	public void reuse() {
		super.reuse();
		alphaScale = 1.0F;
		duration = 0;
		swipeDistance = 0;
		swipeDuration = 0;
		spinSpeed = 1000;
		spinFrames = 0;
	}
	public void recycle() {
		if (xValues != null) {
			xValues.delete();
			xValues = null;
		}
		if (yValues != null) {
			yValues.delete();
			yValues = null;
		}
		if (primaryBounds != null) {
			primaryBounds.delete();
			primaryBounds = null;
		}
		if (secondaryBounds != null) {
			secondaryBounds.delete();
			secondaryBounds = null;
		}
		if (viewId != null) {
			viewId.delete();
			viewId = null;
		}
		if (hitBounds != null) {
			hitBounds.delete();
			hitBounds = null;
		}
		if (nextButtonSpec != null) {
			nextButtonSpec.delete();
			nextButtonSpec = null;
		}
		if (backButtonSpec != null) {
			backButtonSpec.delete();
			backButtonSpec = null;
		}
		if (toggleButtonSpec != null) {
			toggleButtonSpec.delete();
			toggleButtonSpec = null;
		}
		if (overlayId != null) {
			overlayId.delete();
			overlayId = null;
		}
		if (frontImage != null) {
			frontImage.delete();
			frontImage = null;
		}
		if (sideImage != null) {
			sideImage.delete();
			sideImage = null;
		}
		if (bottomImage != null) {
			bottomImage.delete();
			bottomImage = null;
		}
		if (shadowImage != null) {
			shadowImage.delete();
			shadowImage = null;
		}
		if (shadowExtent != null) {
			shadowExtent.delete();
			shadowExtent = null;
		}
		if (leftImage != null) {
			leftImage.delete();
			leftImage = null;
		}
		if (rightImage != null) {
			rightImage.delete();
			rightImage = null;
		}
		if (swipeBounds != null) {
			swipeBounds.delete();
			swipeBounds = null;
		}
		super.recycle();
	}

	static Class loadClass(String clazz) {
		try {
			return Class.forName(clazz);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
