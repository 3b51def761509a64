package app.graphics;

import neat.crypt.dump.Shadow;
import neat.crypt.dump.Handle;
import neat.crypt.dump.DumpList;
import neat.dump.e;
import neat.crypt.dump.Handle;
import neat.system.ObjectPool;

/**
 * RecyclableFrameState — pooled state object.
 *
 * Instances are taken from and returned to a shared pool; recycle() deletes
 * and clears every held reference.
 */
public class RecyclableFrameState extends Shadow {

    private static Class classRef;
    private static String className;
    private static ObjectPool pool;
    static {
        className = "app.graphics.RecyclableFrameState".intern();
        pool = new ObjectPool(classRef != null ? classRef : (classRef = loadClass(className)));
    }
    public DumpList leftRef = null;
    public Handle rightRef = null;
    public Handle topRef = null;
    public Handle bottomRef = null;
    public e extraRef = null;

    public void release() {
        pool.release(this);
    }

    public static Shadow newShadow() {
        return (Shadow)pool.obtain();
    }

    public static RecyclableFrameState obtain() {
        return (RecyclableFrameState)pool.obtain();
    }

    public void reuse() {
        super.reuse();

    }

    @Override
    public void recycle() {
        if (leftRef != null) {
            leftRef.delete();
            leftRef = null;
        }
        if (rightRef != null) {
            rightRef.delete();
            rightRef = null;
        }
        if (topRef != null) {
            topRef.delete();
            topRef = null;
        }
        if (bottomRef != null) {
            bottomRef.delete();
            bottomRef = null;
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
