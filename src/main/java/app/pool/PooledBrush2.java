/*
 * Pooled scene node carrying five byte sources and seven button handles, whose createActor passes
 * the scene cache to MenuScreen. Instances come from and go back to one static ObjectPool, built
 * when the class initializes from a class name stored as an encoded string. recycle frees this
 * class's references first and then defers to PooledSceneNode for the rest.
 */
package app.pool;

import app.editor.Actor;
import app.editor.MenuScreen;
import app.editor.Scene2;
import neat.crypt.ByteSource;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

public class PooledBrush2 extends PooledSceneNode
{

    /**
     * The static block reads this while it is still null, so loadClass always runs there.
     */
    private static Class poolClass;
    private static String poolClassName;
    private static ObjectPool pool;
    public int count;
    public ByteSource pointA;
    public ByteSource pointB;
    public ByteSource pointC;
    public ByteSource pointD;
    public ByteSource pointE;
    public Handle playButtonDef;
    public Handle optionsButtonDef;
    public Handle helpButtonDef;
    public Handle backButtonDef;
    public Handle actionButtonDef;
    public Handle exitButtonDef;
    public Handle retryButtonDef;

    public PooledBrush2() {
        pointA = null;
        pointB = null;
        pointC = null;
        pointD = null;
        pointE = null;
        playButtonDef = null;
        optionsButtonDef = null;
        helpButtonDef = null;
        backButtonDef = null;
        actionButtonDef = null;
        exitButtonDef = null;
        retryButtonDef = null;
    }

    @Override
    public Actor createActor(Scene2 cache) {
        return MenuScreen.obtain(cache);
    }

    @Override
    public void release() {
        // Returns this instance to the shared static pool, from which a later obtain or newShadow
        // may hand it out again.
        pool.release(this);
    }

    public static Shadow newShadow() {
        return (Shadow) pool.obtain();
    }

    /**
     * The cast means the pool's class must be this type or a subtype; otherwise this throws
     * ClassCastException.
     */
    public static PooledBrush2 obtain() {
        return (PooledBrush2) pool.obtain();
    }

    @Override
    public void reuse() {
        super.reuse();
    }

    @Override
    public void recycle() {
        // Subclass references are freed before super.recycle, and each is nulled so a repeated
        // recycle does not delete it again.
        if (pointA != null) {
            pointA.delete();
            pointA = null;
        }
        if (pointB != null) {
            pointB.delete();
            pointB = null;
        }
        if (pointC != null) {
            pointC.delete();
            pointC = null;
        }
        if (pointD != null) {
            pointD.delete();
            pointD = null;
        }
        if (pointE != null) {
            pointE.delete();
            pointE = null;
        }
        if (playButtonDef != null) {
            playButtonDef.delete();
            playButtonDef = null;
        }
        if (optionsButtonDef != null) {
            optionsButtonDef.delete();
            optionsButtonDef = null;
        }
        if (helpButtonDef != null) {
            helpButtonDef.delete();
            helpButtonDef = null;
        }
        if (backButtonDef != null) {
            backButtonDef.delete();
            backButtonDef = null;
        }
        if (actionButtonDef != null) {
            actionButtonDef.delete();
            actionButtonDef = null;
        }
        if (exitButtonDef != null) {
            exitButtonDef.delete();
            exitButtonDef = null;
        }
        if (retryButtonDef != null) {
            retryButtonDef.delete();
            retryButtonDef = null;
        }
        super.recycle();
    }

    /**
     * A missing class becomes a NoClassDefFoundError with the same message, and thrown from the
     * static block it fails class initialization.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static {
        // XOR-decodes the pooled class name, one key per index mod 5
        char[] chars = "|+w\u0016Vr4k\u0016vr4k]B_)rKN/".toCharArray();
        int i = 0;
        int size = chars.length;
        // decode starts true only for arrays of length 0 or 1; otherwise the first pass finds i
        // below size and sets it. Each later pair of passes XORs exactly one char, at index i, and
        // advances i, so the loop ends once i reaches size.
        boolean decode = size <= 1;
        while (true) {
            if (decode) {
                int k = i;
                while (true) {
                    int key;
                    // The key cycles with the index: chars[7] gets the case 2 key because 7 % 5 =
                    // 2, and chars[10] gets the case 0 key again.
                    switch (i % 5) {
                        case 0:
                            key = 0x1d;
                            break;
                        case 1:
                            key = 0x5b;
                            break;
                        case 2:
                            key = 0x7;
                            break;
                        case 3:
                            key = 0x38;
                            break;
                        default:
                            key = 0x26;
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
        // The decoded name is stored and then resolved to the Class the pool is built for.
        poolClassName = string;
        pool = new ObjectPool(poolClass != null ? poolClass : (poolClass = loadClass(poolClassName)));
    }
}
