package app.pool;

import app.editor.Actor;
import app.editor.Scene2;
import app.editor.TableEditor;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

public class PooledFrameA extends Message {
	private static ObjectPool pool;
	
	public Handle pathRef = null;
	public Handle pageRef = null;
	public Handle paletteGroup0 = null;
	public Handle paletteGroup1 = null;
	public Handle paletteGroup2 = null;
	public Handle paletteGroup3 = null;
	public Handle paletteGroup4 = null;
	public Handle paletteGroup5 = null;
	public Handle paletteGroup6 = null;
	public Handle paletteGroup7 = null;
	public Handle paletteGroup8 = null;
	public Handle paletteGroup9 = null;
	public Handle sceneRef = null;
	public Handle titleRef = null;
	public Handle footerRef = null;
	public Handle cursorRef = null;
	public Handle partY = null;

	/** Builds the matching actor for the given scene. */
	public Actor createActor(Scene2 scene) {
		return TableEditor.create(scene);
	}

	public void release() {
		pool.release(this);
	}
	
	public static Shadow newShadow() {
		return (Shadow)pool.acquire();
	}
	
	public static PooledFrameA obtain() {
		return (PooledFrameA)pool.acquire();
	}
	
	public void reuse() {
		super.reuse();
	}
	
	public void recycle() {
		if (pathRef != null) {
			pathRef.delete();
			pathRef = null;
		}
		if (pageRef != null) {
			pageRef.delete();
			pageRef = null;
		}
		if (paletteGroup0 != null) {
			paletteGroup0.delete();
			paletteGroup0 = null;
		}
		if (paletteGroup1 != null) {
			paletteGroup1.delete();
			paletteGroup1 = null;
		}
		if (paletteGroup3 != null) {
			paletteGroup3.delete();
			paletteGroup3 = null;
		}
		if (paletteGroup2 != null) {
			paletteGroup2.delete();
			paletteGroup2 = null;
		}
		if (paletteGroup4 != null) {
			paletteGroup4.delete();
			paletteGroup4 = null;
		}
		if (paletteGroup5 != null) {
			paletteGroup5.delete();
			paletteGroup5 = null;
		}
		if (paletteGroup6 != null) {
			paletteGroup6.delete();
			paletteGroup6 = null;
		}
		if (paletteGroup7 != null) {
			paletteGroup7.delete();
			paletteGroup7 = null;
		}
		if (paletteGroup8 != null) {
			paletteGroup8.delete();
			paletteGroup8 = null;
		}
		if (paletteGroup9 != null) {
			paletteGroup9.delete();
			paletteGroup9 = null;
		}
		if (sceneRef != null) {
			sceneRef.delete();
			sceneRef = null;
		}
		if (titleRef != null) {
			titleRef.delete();
			titleRef = null;
		}
		if (footerRef != null) {
			footerRef.delete();
			footerRef = null;
		}
		if (cursorRef != null) {
			cursorRef.delete();
			cursorRef = null;
		}
		if (partY != null) {
			partY.delete();
			partY = null;
		}
		super.recycle();
	}
	
	private static Class poolClass;
	private static String poolClassName;

	// The pooled class name is stored XOR-encoded.
	static {
		char[] chars = "/\u001C\\)=!\u0003@)\u001D!\u0003@b)\u0008\u001EMj(\u000F".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 78; break;
				case 1: key = 108; break;
				case 2: key = 44; break;
				case 3: key = 7; break;
				default: key = 77; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		poolClassName = new String(chars).intern();
		pool = new ObjectPool(poolClass != null ? poolClass : (poolClass = loadClass(poolClassName)));
	}
	static Class loadClass(String name) {
		try { return Class.forName(name); }
		catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
	}
}
