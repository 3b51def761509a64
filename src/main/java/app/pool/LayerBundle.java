package app.pool;

import app.editor.Actor;
import app.editor.CheckBox;
import app.editor.NativeWidget;
import neat.crypt.ByteSource;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

public class LayerBundle extends PooledTint {
	private static ObjectPool pool;
	public Handle viewRef = null;
	public ByteSource second = null;
	public ByteSource third = null;
	public ByteSource fourth = null;
	public ByteSource fifth = null;
	public ByteSource sixth = null;
	public ByteSource seventh = null;
	private static Class poolClass;
	private static String poolClassName;

	static {
		// decode the name of the pooled class
		char[] chars = "\u0004AO\u0004\u0011\n^S\u0004-\u0004HZX#\u0010_[F\u0004".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 101;
					break;
				case 1:
					key = 49;
					break;
				case 2:
					key = 63;
					break;
				case 3:
					key = 42;
					break;
				default:
					key = 97;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		poolClassName = new String(chars).intern();
		pool = new ObjectPool(poolClass != null ? poolClass : (poolClass = loadClass(poolClassName)));
	}

	public NativeWidget createWidget(Actor actor) {
		return CheckBox.obtain(actor);
	}
	public void release() {
		pool.release(this);
	}
	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}
	public static LayerBundle obtain() {
		return (LayerBundle) pool.obtain();
	}
	public void reuse() {
		super.reuse();
	}
	public void recycle() {
		if (viewRef != null) {
			viewRef.delete();
			viewRef = null;
		}
		if (second != null) {
			second.delete();
			second = null;
		}
		if (third != null) {
			third.delete();
			third = null;
		}
		if (fourth != null) {
			fourth.delete();
			fourth = null;
		}
		if (fifth != null) {
			fifth.delete();
			fifth = null;
		}
		if (sixth != null) {
			sixth.delete();
			sixth = null;
		}
		if (seventh != null) {
			seventh.delete();
			seventh = null;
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
