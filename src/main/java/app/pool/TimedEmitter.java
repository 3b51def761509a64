package app.pool;

import app.editor.StateMachineWidget;
import app.resource.RectangleClip;
import neat.crypt.ByteSource;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.geom.path.mesh.GeomHandle;
import neat.system.ObjectPool;
import app.editor.Scene2;
import app.editor.Actor;

public class TimedEmitter extends PooledRenderable {
	private static ObjectPool pool;
	public ByteSource first = null;
	public ByteSource second = null;
	public RectangleClip third = null;
	public RectangleClip fourth = null;
	public Handle fifth = null;
	public RectangleClip sixth = null;
	public Handle seventh = null;
	public Handle eighth = null;
	public Handle ninth = null;
	public Handle tenth = null;
	public Handle eleventh = null;
	public Handle twelfth = null;
	public Handle thirteenth = null;
	public Handle fourteenth = null;
	public GeomHandle fifteenth = null;
	public float scale;
	public int index;
	public Handle sixteenth = null;
	public Handle seventeenth = null;
	public int count;
	public RectangleClip eighteenth = null;
	public int step;
	public int limit;
	public int offset;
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
		scale = 1.0F;
		index = 0;
		count = 0;
		step = 0;
		limit = 1000;
		offset = 0;
	}
	public void recycle() {
		if (first != null) {
			first.delete();
			first = null;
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
		if (eighth != null) {
			eighth.delete();
			eighth = null;
		}
		if (ninth != null) {
			ninth.delete();
			ninth = null;
		}
		if (tenth != null) {
			tenth.delete();
			tenth = null;
		}
		if (eleventh != null) {
			eleventh.delete();
			eleventh = null;
		}
		if (twelfth != null) {
			twelfth.delete();
			twelfth = null;
		}
		if (thirteenth != null) {
			thirteenth.delete();
			thirteenth = null;
		}
		if (fourteenth != null) {
			fourteenth.delete();
			fourteenth = null;
		}
		if (fifteenth != null) {
			fifteenth.delete();
			fifteenth = null;
		}
		if (sixteenth != null) {
			sixteenth.delete();
			sixteenth = null;
		}
		if (seventeenth != null) {
			seventeenth.delete();
			seventeenth = null;
		}
		if (eighteenth != null) {
			eighteenth.delete();
			eighteenth = null;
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
