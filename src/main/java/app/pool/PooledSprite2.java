package app.pool;

import app.editor.Actor;
import app.editor.Scene2;
import app.editor.SpriteFactory;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

public class PooledSprite2 extends PooledSceneNode {

	public Handle spriteVertexBuffer = null;

	private static Class poolClass;

	private static String poolClassName;

	private static ObjectPool pool;

	static {
		// decode the pooled class's name, then create the pool for it
		char[] _chars = "<*K Z25W z25WkN\u000E*Ig^8h".toCharArray();
		for (int _p = 0, _l = _p + _chars.length; _p < _l; ++_p) {
			_chars[_p] = (char) (_chars[_p] ^ (_p % 5 == 0 ? 0x5d : 
					(_p % 5 == 1 ? 0x5a : (_p % 5 == 2 ? 0x3b : (_p % 5 == 3 ? 0xe : 0x2a)))));
		}
		poolClassName = new String(_chars).intern();
		pool = new ObjectPool(poolClass != null ? poolClass : (poolClass = PooledSprite2.loadClass(poolClassName)));
	}

	public Actor createActor(Scene2 scene) {
		return SpriteFactory.create(scene);				
	}
	
	public void release() {
		pool.free(this);
	}

	public static Shadow newShadow() {
		return (Shadow)pool.obtain();
	}

	public static PooledSprite2 obtain() {
		return (PooledSprite2)pool.obtain();
	}
	
	public void reuse() {
		super.reuse();
	}
				
public void recycle() {
	if (spriteVertexBuffer != null) {
		spriteVertexBuffer.delete();
		spriteVertexBuffer = null;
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
