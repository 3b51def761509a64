package app.pool3;

import app.page.element.LayerElement;

import app.view.View;

import app.game.GameView;

import neat.system.ObjectPool;

import neat.crypt.dump.Handle;
import neat.crypt.dump.DumpList;
import neat.dump.core.Command;

public class SpriteSlot extends LayerElement {

	private static Class poolClass;

	private static ObjectPool pool;

	public View createView() {
		return GameView.getInstance();
	}

	public void release() {
		pool.release(this);
	}

	public static Command newShadow() {
		return (Command) pool.obtain();
	}

	public static SpriteSlot obtain() {
		return (SpriteSlot) pool.obtain();
	}

	public void reuse() {
		super.reuse();
	}

	public void recycle() {
		super.recycle();

		if (primary != null) {
			primary.delete();
			primary = null;
		}

		if (secondary != null) {
			secondary.delete();
			secondary = null;
		}

		if (tertiary != null) {
			tertiary.delete();
			tertiary = null;
		}

		if (outline != null) {
			outline.delete();
			outline = null;
		}

		if (shadow != null) {
			shadow.delete();
			shadow = null;
		}

		if (highlight != null) {
			highlight.delete();
			highlight = null;
		}

		if (overlay != null) {
			overlay.delete();
			overlay = null;
		}
	}


	public Handle primary = null;
	public DumpList secondary = null;
	public Handle tertiary = null;
	public Handle outline = null;
	public Handle shadow = null;
	public Handle highlight = null;
	public Handle overlay = null;

	private static String poolClassName;

	// decodes the pooled class name, then creates the pool
	static {
		char[] chars = "\u000B\"\u0006\u000F\u0001\u0005=\u001A\u0012_9\"\u0004H\u0005\u000F\u0001\u001AN\u0005".toCharArray();
		for (int i = 0, n = chars.length; i < n; i++)
		{
			switch (i%5)
			{
				case ((0)): 
					chars[i] ^= (112-6);
					break;
				case ((1)): 
					chars[i] ^= (50+32);
					break;
				case ((2)): 
					chars[i] ^= (73+45);
					break;
				case ((3)): 
					chars[i] ^= (78-45);
					break;
				default: 
					chars[i] ^= (113);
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
