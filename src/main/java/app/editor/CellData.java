package app.editor;

import app.scene.LayerBase;
import app.scene.spec.Child;
import neat.crypt.ByteSource;
import neat.geom.Fixed;
import neat.geom.linear.Vector3;
import neat.system.ObjectPool;
import neat.system.Poolable;

/** Holds the state of a rendered scene entry. */
public class CellData implements Poolable {

	public static final int TYPE_NONE = 0x0000;

	public static final int TYPE_SOLID = 0x0001;

	public static final int TYPE_HOLLOW = 0x0002;

	private static ObjectPool POOL;

	public ByteSource label = null;

	public int kind;

	public int id;

	public LayerBase layer = null;

	public Child child = null;

	public RenderParams params = null;

	public Vector3 position = null;

	public Fixed angle = null;

	public Fixed scaleX = null;

	public Fixed scaleY = null;

	public int depth;

	public int dragX;

	public int dragY;

	/** Returns a new object; will create one if necessary. */
	public static CellData obtain() {
		return (CellData) POOL.obtain();
	}

	/** Returns the object to its pool. */
	public void delete() {
		POOL.release(this);
	}

	/** Returns the object to its initial state. */
	public void reuse() {
		kind = TYPE_NONE;
		id = 1;
		depth = -1;
		dragX = -1;
		dragY = -1;
		return;
	}

	/** Releases the resources held by the object. */
	public void recycle() {
		if (label != null) {
			label.delete();
			label = null;
		}

		if (layer != null) {
			layer.delete();
			layer = null;
		}

		child = null;

		params = null;

		if (position != null) {
			position.delete();
			position = null;
		}

		if (angle != null) {
			angle.delete();
			angle = null;
		}

		if (scaleX != null) {
			scaleX.delete();
			scaleX = null;
		}

		if (scaleY != null) {
			scaleY.delete();
			scaleY = null;
		}

		return;
	}
	static Class loadClass(String name) { try { return Class.forName(name); } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); } }
    private static Class  poolClass;
    private static String lookupName;
    static { { char[] a = "\u0005<Qa\u007F\u0000%U hJ\u000FD#v -U.".toCharArray(); for (int i = 0; i < a.length; i++) { char p = a[i]; int k; switch (i % 5) { default: k = 26; break; case 0: k = 100; break; case 1: k = 76; break; case 2: k = 33; break; case 3: k = 79; break; } a[i] = (char) (p ^ k); } lookupName = new String(a).intern(); } POOL = new ObjectPool((poolClass != null) ? poolClass : (poolClass = loadClass(lookupName))); }
}
