package app.pool;

import neat.crypt.ByteSource;
import neat.crypt.dump.Shadow;
import neat.crypt.dump.Handle;
import neat.geom.mesh.Mesh;
import neat.geom.model.part.ModelPart;
import neat.system.ObjectPool;

public class PooledTile extends Shadow {

    public Handle slotA = null;
    public ByteSource slotB = null;
    public Handle slotC = null;
    public int index;
    public ModelPart slotE = null;
    public Mesh slotF = null;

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
        char[] chars = ")8\u0005$9''\u0019$\u0019''\u0019o-\u001C!\u0019o".toCharArray();
        int length = chars.length;
        int index = 0;
        do {
            int key = switch (index % 5) {
                case 0 -> 72;
                case 1 -> 72;
                case 2 -> 117;
                case 3 -> 10;
                default -> 73;
            };
            chars[index] ^= key;
            index++;
        } while (index < length);
        ownerName = new String(chars).intern();
        pool = new ObjectPool(ownerClass != null ? ownerClass : (ownerClass = loadClass(ownerName)));
    }

    public static PooledTile obtain() {
        return (PooledTile) pool.acquire();
    }

    public void reuse() {
        super.reuse();
        this.index = -1;
    }

    public void recycle() {
        if (slotA != null) {
            this.slotA.delete();
            this.slotA = null;
        }

        if (slotB != null) {
            this.slotB.delete();
            this.slotB = null;
        }

        if (slotC != null) {
            this.slotC.delete();
            this.slotC = null;
        }

        if (slotE != null) {
            this.slotE.delete();
            this.slotE = null;
        }

        if (slotF != null) {
            this.slotF.delete();
            this.slotF = null;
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
