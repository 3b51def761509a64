package app.pool;

import app.editor.Actor;
import app.editor.Scene2;
import app.editor.ShapeActor;
import neat.crypt.dump.Shadow;
import neat.crypt.dump.Handle;
import neat.system.ObjectPool;

public class PooledShape extends PooledSceneNode {

    public Handle slotBb = null;

    public Actor createActor(Scene2 gizmo) {
        return ShapeActor.create(gizmo);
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
        char[] chars = "%\u0010GXM+\u000F[Xm+\u000F[\u0013Y\u0017\u0008V\u0006X".toCharArray();
        int length = chars.length;
        int index = 0;
        do {
            int key = switch (index % 5) {
                case 0 -> 68;
                case 1 -> 96;
                case 2 -> 55;
                case 3 -> 118;
                default -> 61;
            };
            chars[index] ^= key;
            index++;
        } while (index < length);
        ownerName = new String(chars).intern();
        pool = new ObjectPool(ownerClass != null ? ownerClass : (ownerClass = loadClass(ownerName)));
    }

    public static PooledShape obtain() {
        return (PooledShape) pool.acquire();
    }

    public void reuse() {
        super.reuse();
    }

    public void recycle() {
        if (slotBb != null) {
            this.slotBb.delete();
            this.slotBb = null;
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
