package app.graphics;

import neat.crypt.dump.Shadow;
import neat.crypt.dump.DumpList;
import neat.system.ObjectPool;

/**
 * SharedDefaultsHolder — pooled object exposing a shared static default instance.
 */
public class SharedDefaultsHolder extends DumpList {

    public static transient SharedDefaults _default;
    private static Class classRef;
    private static String className;
    private static ObjectPool pool;
    static {
        className = "app.graphics.SharedDefaultsHolder".intern();
        pool = new ObjectPool(classRef != null ? classRef : (classRef = loadClass(className)));
    }

    public void release() {
        pool.release(this);
    }

    public static Shadow newShadow() {
        return (Shadow)pool.obtain();
    }

    public static SharedDefaultsHolder obtain() {
        return (SharedDefaultsHolder)pool.obtain();
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
