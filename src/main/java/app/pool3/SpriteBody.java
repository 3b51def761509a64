package app.pool3;

import app.page.element.LayerElement;

import app.game.LevelScene;

import app.view.View;

import neat.system.ObjectPool;

import neat.crypt.dump.Handle;
import neat.dump.core.Command;

import neat.geom.space.Frame;

public class SpriteBody extends LayerElement {

	private static Class poolClass;

	private static ObjectPool pool;

	public View createView() {
		return LevelScene.getInstance();
	}

	public void release() {
		pool.release(this);
	}

	public static Command newShadow() {
		return (Command) pool.obtain();
	}

	public static SpriteBody obtain() {
		return (SpriteBody) pool.obtain();
	}

	public void reuse() {
		super.reuse();
		this.offsetX = 0 ;
		this.offsetY = 0 ;
	}

	public void recycle() {
		super.recycle();

		if (bodyFront != null) {
			bodyFront.delete();
			bodyFront = null;
		}

		if (bodyBack != null) {
			bodyBack.delete();
			bodyBack = null;
		}

		if (bodyLeft != null) {
			bodyLeft.delete();
			bodyLeft = null;
		}

		if (bodyRight != null) {
			bodyRight.delete();
			bodyRight = null;
		}

		if (bodyTop != null) {
			bodyTop.delete();
			bodyTop = null;
		}

		if (bodyBottom != null) {
			bodyBottom.delete();
			bodyBottom = null;
		}

		if (bodyCore != null) {
			bodyCore.delete();
			bodyCore = null;
		}

		if (bodyEdge != null) {
			bodyEdge.delete();
			bodyEdge = null;
		}

		if (leftFrame != null) {
			leftFrame.delete();
			leftFrame = null;
		}

		if (rightFrame != null) {
			rightFrame.delete();
			rightFrame = null;
		}

		if (frameBase != null) {
			frameBase.delete();
			frameBase = null;
		}

		if (bodyExtra != null) {
			bodyExtra.delete();
			bodyExtra = null;
		}
	}


	public Handle bodyFront = null;
	public Handle bodyBack = null;
	public Handle bodyLeft = null;
	public Handle bodyRight = null;
	public Handle bodyTop = null;
	public Handle bodyBottom = null;
	public Handle bodyCore = null;
	public Handle bodyEdge = null;
	public Frame leftFrame = null;
	public Frame rightFrame = null;
	public Frame frameBase = null;
	public int width;
	public int offsetX;
	public int offsetY;
	public Handle bodyExtra = null;

	private static String poolClassName;

	// decodes the pooled class name, then creates the pool
	static {
		char[] chars = ":;\u0014\u001EN4$\u0008\u0003\u0010\u0008;\u0016YJ>\u0009\u000BTG".toCharArray();
		for (int i = 0, n = chars.length; i < n; i++)
		{
			switch (i%5)
			{
				case ((0)): 
					chars[i] ^= (70+21);
					break;
				case ((1)): 
					chars[i] ^= (68+7);
					break;
				case ((2)): 
					chars[i] ^= (96+4);
					break;
				case ((3)): 
					chars[i] ^= (66-18);
					break;
				default: 
					chars[i] ^= (78-16);
					break;
			}
		}
		poolClassName = new String(chars).intern();
		pool = new ObjectPool( poolClass != null ? poolClass : (poolClass = loadClass(poolClassName) ) );
	}

	static Class loadClass(String poolClassName) {
		try {
		return Class.forName(poolClassName);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
