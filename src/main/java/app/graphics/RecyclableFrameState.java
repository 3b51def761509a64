package app.graphics;

import neat.dump.a_2;
import neat.dump.b_2;
import neat.dump.d;
import neat.dump.e;
import neat.crypt.ac;
import neat.system.k;

/**
 * RecyclableFrameState — pooled state object.
 *
 * Instances are taken from and returned to a shared pool; recycle() deletes
 * and clears every held reference.
 */
public class RecyclableFrameState extends a_2 {

    private static Class classRef;
    private static String className;
    private static k pool;
    static {
        className = "".intern();
        pool = new k(classRef != null ? classRef : (classRef = loadClass(className)));
    }
    public d leftRef = null;
    public ac rightRef = null;
    public b_2 topRef = null;
    public b_2 bottomRef = null;
    public e extraRef = null;

    public void d() {
        pool.a(this);
    }

    public static a_2 newShadow() {
        return (a_2)pool.b();
    }

    public static RecyclableFrameState obtain() {
        return (RecyclableFrameState)pool.b();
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
