/*
 * Pooled scene node holding a mask handle and an alpha handle, with createActor delegating to
 * TextFactory. Its static ObjectPool is built once at class initialization from an encoded class
 * name, and release, obtain and newShadow all share it.
 */
package app.pool;

import app.editor.Actor;
import app.editor.Scene2;
import app.editor.TextFactory;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

public class PooledMask2 extends PooledSceneNode
{

    private static Class poolClass;
    private static String poolClassName;
    private static ObjectPool pool;
    public Handle maskRef;
    public Handle alphaRef;

    public PooledMask2() {
        maskRef = null;
        alphaRef = null;
    }

    @Override
    public Actor createActor(Scene2 cache) {
        return TextFactory.create(cache);
    }

    @Override
    public void release() {
        pool.release(this);
    }

    public static Shadow newShadow() {
        return (Shadow) pool.obtain();
    }

    /**
     * obtain and newShadow take from the same pool and differ only in the cast. The cast to
     * PooledMask2 throws ClassCastException unless the pool's class is this type or a subtype.
     */
    public static PooledMask2 obtain() {
        return (PooledMask2) pool.obtain();
    }

    @Override
    public void reuse() {
        super.reuse();
    }

    @Override
    public void recycle() {
        // Both handles are deleted and nulled before super.recycle, so calling recycle twice never
        // deletes a handle twice.
        if (maskRef != null) {
            maskRef.delete();
            maskRef = null;
        }
        if (alphaRef != null) {
            alphaRef.delete();
            alphaRef = null;
        }
        super.recycle();
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static {
        // XOR-decodes the pooled class name, one key per index mod 5
        char[] chars = "NBf\u0010i@]z\u0010I@]z[}bSeU+".toCharArray();
        int i = 0;
        int size = chars.length;
        // For an array longer than one char, the first pass only sets decode. For an array of
        // length 3, indexes 0, 1 and 2 are then XORed with the case 0, 1 and 2 keys in turn, after
        // which i is 3 and the loop breaks.
        boolean decode = size <= 1;
        while (true) {
            if (decode) {
                int k = i;
                while (true) {
                    int key;
                    switch (i % 5) {
                        case 0:
                            key = 0x2f;
                            break;
                        case 1:
                            key = 0x32;
                            break;
                        case 2:
                            key = 0x16;
                            break;
                        case 3:
                            key = 0x3e;
                            break;
                        default:
                            key = 0x19;
                    }
                    chars[k] = (char) (chars[k] ^ key);
                    ++i;
                    if (size != 0) {
                        break;
                    }
                    k = size;
                }
                decode = false;
                continue;
            }
            if (size <= i) {
                break;
            }
            decode = true;
        }

        String string = new String(chars).intern();
        int n = size;
        poolClassName = string;
        // If the class lookup fails, NoClassDefFoundError leaves this block, and later uses of the
        // class fail as well.
        pool = new ObjectPool(poolClass != null ? poolClass : (poolClass = loadClass(poolClassName)));
    }
}
