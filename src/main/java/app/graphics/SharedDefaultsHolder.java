package app.graphics;

import neat.dump.a_2;
import neat.dump.c;
import neat.system.k;

/**
 * SharedDefaultsHolder — pooled object exposing a shared static default instance.
 */
public class SharedDefaultsHolder extends c {

    public static transient SharedDefaults _default;
    private static Class classRef;
    private static String className;
    private static k pool;
    static {
        className = "".intern();
        pool = new k(classRef != null ? classRef : (classRef = loadClass(className)));
    }

    public void d() {
        pool.a(this);
    }

    public static a_2 newShadow() {
        return (a_2)pool.b();
    }

    public static SharedDefaultsHolder obtain() {
        return (SharedDefaultsHolder)pool.b();
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
