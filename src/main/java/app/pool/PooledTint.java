package app.pool;

import neat.crypt.ByteSource;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

public class PooledTint extends Shadow {

    public float scaleX;
    public float scaleY;
    public float originX;
    public float originY;
    public int columns;
    public int rows;
    public int startFrame;
    public boolean looping;
    public int repeatMode;
    public boolean reversed;
    public float speedX;
    public float speedY;
    public int layer;
    public ByteSource slotN = null;
    public boolean visible;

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
        char[] chars = "\neT_;\u0004zH_\u001B\u0004zH\u0014/?|J\u0005".toCharArray();
        int length = chars.length;
        int index = 0;
        do {
            int key = switch (index % 5) {
                case 0 -> 107;
                case 1 -> 21;
                case 2 -> 36;
                case 3 -> 113;
                default -> 75;
            };
            chars[index] ^= key;
            index++;
        } while (index < length);
        ownerName = new String(chars).intern();
        pool = new ObjectPool(ownerClass != null ? ownerClass : (ownerClass = loadClass(ownerName)));
    }

    public static PooledTint obtain() {
        return (PooledTint) pool.acquire();
    }

    public void reuse() {
        super.reuse();
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        this.originX = 1.0f;
        this.originY = 1.0f;
        this.columns = -1;
        this.rows = -1;
        this.startFrame = -1;
        this.looping = true;
        this.repeatMode = 0;
        this.reversed = false;
        this.speedX = 1.0f;
        this.speedY = 1.0f;
        this.layer = 0;
        this.visible = true;
    }

    public void recycle() {
        if (slotN != null) {
            this.slotN.delete();
            this.slotN = null;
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
