/*
 * Holds one ByteSource and an integer limit in pooled instances. The static block builds the pool,
 * obtain() or newShadow() take an instance, and release() returns it.
 */
package app.graphics;

import neat.crypt.dump.Shadow;
import neat.crypt.ByteSource;
import neat.system.ObjectPool;

/**
 * RecyclableTimerState — pooled state object.
 *
 * reuse() resets the count limit to 10; recycle() deletes and clears the
 * held reference.
 */
public class RecyclableTimerState extends Shadow {

    private static Class classRef;
    private static String className;
    private static ObjectPool pool;
    static {
        className = "app.graphics.RecyclableTimerState".intern();
        // classRef is still unset when this runs, so it is resolved by name here and kept.
        pool = new ObjectPool(classRef != null ? classRef : (classRef = loadClass(className)));
    }
    public ByteSource bodyRef = null;
    /**
     * maxCount keeps its value through recycle() and goes back to 10 only in reuse().
     */
    public int maxCount;

    public void release() {
        pool.release(this);
    }

    public static Shadow newShadow() {
        return (Shadow)pool.obtain();
    }

    public static RecyclableTimerState obtain() {
        return (RecyclableTimerState)pool.obtain();
    }

    public void reuse() {
        super.reuse();
        maxCount = 10;
    }

    @Override
    public void recycle() {
        // The one reference is deleted and nulled so that a repeated recycle() skips it; the base
        // recycle follows.
        if (bodyRef != null) {
            bodyRef.delete();
            bodyRef = null;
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
