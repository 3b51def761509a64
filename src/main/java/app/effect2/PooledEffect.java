/*
 * Pooled record of a start and end LayerBase, two Vector3 values and a start and end frame, handed
 * out by one static ObjectPool. obtain takes an instance from the pool and delete returns it.
 * reuse sets both frames to -1, and recycle deletes and clears each reference member that is not
 * null, so a released record holds no layers or vectors.
 */
package app.effect2;

import app.scene.LayerBase;
import neat.geom.linear.Vector3;
import neat.system.ObjectPool;
import neat.system.Poolable;

public class PooledEffect implements Poolable {
    public LayerBase startTrack = null;
    public LayerBase endTrack = null;
    public Vector3 filter = null;
    public int startFrame;
    public int endFrame;
    public Vector3 mask = null;
    private static ObjectPool pool;
    private static Class poolClass;
    private static String className;

    public static PooledEffect obtain() {
        return (PooledEffect) pool.obtain();
    }

    public void delete() {
        pool.release(this);
    }

    @Override
    public void reuse() {
        // Both frames start at -1 on each reused instance until a caller assigns them.
        this.startFrame = this.endFrame = -1;
    }

    @Override
    public void recycle() {
        if (this.startTrack != null) {
            this.startTrack.delete();
            this.startTrack = null;
        }

        if (this.endTrack != null) {
            this.endTrack.delete();
            this.endTrack = null;
        }

        if (this.filter != null) {
            this.filter.delete();
            this.filter = null;
        }

        if (this.mask != null) {
            this.mask.delete();
            this.mask = null;
        }
    }

    /**
     * Rethrows as NoClassDefFoundError, an unchecked Error, so a failed lookup aborts class
     * initialization.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    // Strings are stored XOR-encoded with a cycling five-value key.
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 66;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 37;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        className = decode("!B2:@&T'wQr\u001C\u0012{J,W&QC&W!`");
        // The pool is built for the class found by name; poolClass keeps that class once it has
        // been looked up.
        pool = new ObjectPool(poolClass != null ? poolClass : (poolClass = PooledEffect.loadClass(className)));
    }
}
