package app.pool;

import app.editor.Actor;
import app.editor.MaskActor;
import app.editor.Scene2;
import neat.crypt.dump.Shadow;
import neat.crypt.dump.Handle;
import neat.system.ObjectPool;

public class PooledMask extends PooledSceneNode {

    public Handle slotBb = null;

    public Actor createActor(Scene2 gizmo) {
        return MaskActor.create(gizmo);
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
        char[] chars = "p\u0018\u0001o.~\u0007\u001Do\u000E~\u0007\u001D$:\\\u0009\u0002*".toCharArray();
        int length = chars.length;
        int index = 0;
        do {
            int key = switch (index % 5) {
                case 0 -> 17;
                case 1 -> 104;
                case 2 -> 113;
                case 3 -> 65;
                default -> 94;
            };
            chars[index] ^= key;
            index++;
        } while (index < length);
        ownerName = new String(chars).intern();
        pool = new ObjectPool(ownerClass != null ? ownerClass : (ownerClass = loadClass(ownerName)));
    }

    public static PooledMask obtain() {
        return (PooledMask) pool.acquire();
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
