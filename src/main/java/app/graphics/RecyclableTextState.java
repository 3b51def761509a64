/*
 * Holds a DumpList, a Handle and two RecyclableFrameState children in pooled instances. The static
 * block builds the class's pool, obtain() or newShadow() draw from it, and release() returns to
 * it. With no plain values, reuse() only runs the base reset, and all of this class's cleanup
 * happens in recycle().
 */
package app.graphics;

import neat.crypt.dump.Shadow;
import neat.crypt.dump.Handle;
import neat.crypt.dump.DumpList;
import neat.system.ObjectPool;

/**
 * RecyclableTextState — pooled state object holding two child frame states.
 *
 * recycle() runs the base recycle first, then deletes and clears every held
 * reference.
 */
public class RecyclableTextState extends Shadow {

    private static Class classRef;
    private static String className;
    private static ObjectPool pool;
    static {
        className = "app.graphics.RecyclableTextState".intern();
        // classRef is necessarily null on this first run, so the name lookup sets it and passes it
        // to the pool.
        pool = new ObjectPool(classRef != null ? classRef : (classRef = loadClass(className)));
    }
    public DumpList mainRef = null;
    public RecyclableFrameState firstChildRef = null;
    public RecyclableFrameState secondChildRef = null;
    public Handle extraRef = null;

    public void release() {
        pool.release(this);
    }

    public static Shadow newShadow() {
        return (Shadow)pool.obtain();
    }

    public static RecyclableTextState obtain() {
        return (RecyclableTextState)pool.obtain();
    }

    public void reuse() {
        // There are no ints or flags to restore; every field is a reference handled by recycle().
        super.reuse();

    }

    @Override
    public void recycle() {
        // Unlike the sibling state classes, this calls the base first, so any base cleanup still
        // finds these four fields set.
        super.recycle();
        if (mainRef != null) {
            mainRef.delete();
            mainRef = null;
        }
        if (firstChildRef != null) {
            // Each child frame state is handed to delete() and then nulled, like the list and
            // handle fields.
            firstChildRef.delete();
            firstChildRef = null;
        }
        if (secondChildRef != null) {
            secondChildRef.delete();
            secondChildRef = null;
        }
        if (extraRef != null) {
            extraRef.delete();
            extraRef = null;
        }
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
