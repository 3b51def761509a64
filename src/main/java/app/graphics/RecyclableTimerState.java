package app.graphics;

import neat.dump.a_2;
import neat.crypt.ac;
import neat.system.k;

/**
 * RecyclableTimerState — pooled state object.
 *
 * reuse() resets the count limit to 10; recycle() deletes and clears the
 * held reference.
 */
public class RecyclableTimerState extends a_2 {

    private static Class classRef;
    private static String className;
    private static k pool;
    static {
        className = "".intern();
        pool = new k(classRef != null ? classRef : (classRef = loadClass(className)));
    }
    public ac bodyRef = null;
    public int maxCount;

    public void d() {
        pool.a(this);
    }

    public static a_2 newShadow() {
        return (a_2)pool.b();
    }

    public static RecyclableTimerState obtain() {
        return (RecyclableTimerState)pool.b();
    }

    public void reuse() {
        super.reuse();
        maxCount = 10;
    }

    @Override
    public void recycle() {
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
