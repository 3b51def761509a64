package app.graphics;

import neat.dump.a_2;
import neat.dump.b_2;
import neat.dump.d;
import neat.system.k;

/**
 * RecyclableTextState — pooled state object holding two child frame states.
 *
 * recycle() runs the base recycle first, then deletes and clears every held
 * reference.
 */
public class RecyclableTextState extends a_2 {

    private static Class classRef;
    private static String className;
    private static k pool;
    static {
        className = "".intern();
        pool = new k(classRef != null ? classRef : (classRef = loadClass(className)));
    }
    public d mainRef = null;
    public RecyclableFrameState firstChildRef = null;
    public RecyclableFrameState secondChildRef = null;
    public b_2 extraRef = null;

    public void d() {
        pool.a(this);
    }

    public static a_2 newShadow() {
        return (a_2)pool.b();
    }

    public static RecyclableTextState obtain() {
        return (RecyclableTextState)pool.b();
    }

    public void reuse() {
        super.reuse();

    }

    @Override
    public void recycle() {
        super.recycle();
        if (mainRef != null) {
            mainRef.delete();
            mainRef = null;
        }
        if (firstChildRef != null) {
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
