package app.editor;

import app.scene.LayerBase;
import gfx.scene.nodes.Child;
import neat.crypt.ByteSource;
import neat.geom.Fixed;
import neat.geom.transform.Transform;
import neat.system.ObjectPool;
import neat.system.Poolable;

/** Holds the state of a rendered scene entry. */
public class ActorData implements Poolable {

	public static final int TYPE_NONE = 0x0000;

	public static final int TYPE_SOLID = 0x0001;

	public static final int TYPE_HOLLOW = 0x0002;

	private static ObjectPool POOL;

	public ByteSource key = null;

	public int flags;

	public int scale;

	public LayerBase view = null;

	public Child sprite = null;

	public RenderParams owner = null;

	public Transform position = null;

	public Fixed boundsA = null;

	public Fixed boundsB = null;

	public Fixed boundsC = null;

	public int indexA;

	public int indexB;

	public int indexC;

	/** Returns a new object; will create one if necessary. */
	public static ActorData obtain() {
		return (ActorData) POOL.obtain();
	}

	/** Returns the object to its pool. */
	public void delete() {
		POOL.release(this);
	}

	/** Returns the object to its initial state. */
	public void reuse() {
		flags = TYPE_NONE;
		scale = 1;
		indexA = -1;
		indexB = -1;
		indexC = -1;
		return;
	}

	/** Releases the resources held by the object. */
	public void recycle() {
		if (key != null) {
			key.delete();
			key = null;
		}

		if (view != null) {
			view.delete();
			view = null;
		}

		sprite = null;

		owner = null;

		if (position != null) {
			position.delete();
			position = null;
		}

		if (boundsA != null) {
			boundsA.delete();
			boundsA = null;
		}

		if (boundsB != null) {
			boundsB.delete();
			boundsB = null;
		}

		if (boundsC != null) {
			boundsC.delete();
			boundsC = null;
		}

		return;
	}
	static Class loadClass(String name) { try { return Class.forName(name); } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); } }
    private static Class  poolClass;
    private static String lookupName;
    static { { char[] a = "\u0005<Qa\u007F\u0000%U hJ\rB;u\u0016\u0008@;{".toCharArray(); for (int i = 0; i < a.length; i++) { char p = a[i]; int k; switch (i % 5) { default: k = 26; break; case 0: k = 100; break; case 1: k = 76; break; case 2: k = 33; break; case 3: k = 79; break; } a[i] = (char) (p ^ k); } lookupName = new String(a).intern(); } POOL = new ObjectPool((poolClass != null) ? poolClass : (poolClass = loadClass(lookupName))); }
}
