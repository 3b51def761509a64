package app.graphics;

import neat.crypt.dump.Shadow;
import neat.crypt.dump.Handle;
import neat.crypt.dump.DumpList;
import neat.dump.e;
import neat.system.ObjectPool;

/**
 * RecyclableCounterState — pooled state object.
 *
 * reuse() resets the repeat count to 1; recycle() deletes and clears every
 * held reference.
 */
public class RecyclableCounterState extends Shadow {

    private static Class classRef;
    private static String className;
    private static ObjectPool pool;
    static {
        className = "app.graphics.RecyclableCounterState".intern();
        pool = new ObjectPool(classRef != null ? classRef : (classRef = loadClass(className)));
    }
    public int repeatCount;
    public Handle primaryRef = null;
    public DumpList secondaryRef = null;
    public Handle tertiaryRef = null;
    public DumpList quaternaryRef = null;
    public e extraRef = null;

    public void release() {
        pool.release(this);
    }

    public static Shadow newShadow() {
        return (Shadow)pool.obtain();
    }

    public static RecyclableCounterState obtain() {
        return (RecyclableCounterState)pool.obtain();
    }

    public void reuse() {
        super.reuse();
        repeatCount = 1;
    }

    @Override
    public void recycle() {
        if (primaryRef != null) {
            primaryRef.delete();
            primaryRef = null;
        }
        if (secondaryRef != null) {
            secondaryRef.delete();
            secondaryRef = null;
        }
        if (tertiaryRef != null) {
            tertiaryRef.delete();
            tertiaryRef = null;
        }
        if (quaternaryRef != null) {
            quaternaryRef.delete();
            quaternaryRef = null;
        }
        if (extraRef != null) {
            extraRef.delete();
            extraRef = null;
        }
        super.recycle();
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
