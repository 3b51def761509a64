package app.pool;

import app.editor.Actor;
import app.editor.PathActor;
import app.editor.Scene2;
import neat.crypt.dump.Shadow;
import neat.crypt.dump.Handle;
import neat.system.ObjectPool;

public class PooledPath extends PooledRenderable {

    public Handle slotS = null;

    public Actor createActor(Scene2 gizmo) {
        return PathActor.create(gizmo);
    }

    public void release() {
        pool.free(this);
    }

    public static Shadow newShadow() {
        return (Shadow) pool.acquire();
    }

    private static Class ownerClass;
    private static ObjectPool pool;
    private static String ownerName;

    static {
        // Decodes the class name handed to the pool.
        char[] chars = "A\u0012}ShO\raSHO\ra\u0018|p\u0003y\u0015".toCharArray();
        int length = chars.length;
        int index = 0;
        do {
            int key = switch (index % 5) {
                case 0 -> 32;
                case 1 -> 98;
                case 2 -> 13;
                case 3 -> 125;
                default -> 24;
            };
            chars[index] ^= key;
            index++;
        } while (index < length);
        ownerName = new String(chars).intern();
        pool = new ObjectPool(ownerClass != null ? ownerClass : (ownerClass = loadClass(ownerName)));
    }

    public static PooledPath obtain() {
        return (PooledPath) pool.acquire();
    }

    public void reuse() {
        super.reuse();
    }

    public void recycle() {
        if (slotS != null) {
            this.slotS.delete();
            this.slotS = null;
        }

        super.recycle();
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
