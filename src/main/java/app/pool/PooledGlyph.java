/*
 * Pooled record with extra byte sources, paint handles, three geometry handles and label
 * references, whose createActor passes the scene cache to GlyphFactory. It draws from one static
 * ObjectPool that is set up when the class initializes. reuse zeroes its two indexes, and recycle
 * frees its own references plus three of BaseRecord's before calling BaseRecord.recycle.
 */
package app.pool;

import app.editor.Actor;
import app.editor.GlyphFactory;
import app.editor.Scene2;
import neat.crypt.ByteSource;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.geom.handle.GeomHandle;
import neat.system.ObjectPool;

public class PooledGlyph extends BaseRecord
{

    private static Class poolClass;
    private static String poolClassName;
    private static ObjectPool pool;
    public ByteSource startRef;
    /**
     * This is separate from the inherited endRef, and recycle frees both.
     */
    public ByteSource endRef2;
    public Handle fillRef;
    public Handle strokeRef;
    public GeomHandle glyphA;
    public GeomHandle glyphB;
    public GeomHandle glyphC;
    /**
     * glyphIndex and labelIndex are plain ints, reset to 0 on reuse rather than on recycle.
     */
    public int glyphIndex;
    public Handle labelA;
    public Handle labelB;
    public ByteSource labelRef;
    public int labelIndex;

    public PooledGlyph() {
        startRef = null;
        endRef2 = null;
        fillRef = null;
        strokeRef = null;
        glyphA = null;
        glyphB = null;
        glyphC = null;
        labelA = null;
        labelB = null;
        labelRef = null;
    }

    @Override
    public Actor createActor(Scene2 cache) {
        return GlyphFactory.create(cache);
    }

    @Override
    public void release() {
        pool.release(this);
    }

    public static Shadow newShadow() {
        return (Shadow) pool.obtain();
    }

    /**
     * The cast means the pool's class must be PooledGlyph or a subtype; otherwise this throws
     * ClassCastException.
     */
    public static PooledGlyph obtain() {
        return (PooledGlyph) pool.obtain();
    }

    @Override
    public void reuse() {
        super.reuse();
        glyphIndex = 0;
        labelIndex = 0;
    }

    @Override
    public void recycle() {
        // baseRef, endRef and controlRef are inherited from BaseRecord but freed and nulled here.
        // BaseRecord.recycle then finds them null and deletes only cornerRef, anchorRef and
        // matrixRef.
        if (baseRef != null) {
            baseRef.delete();
            baseRef = null;
        }
        if (startRef != null) {
            startRef.delete();
            startRef = null;
        }
        if (endRef2 != null) {
            endRef2.delete();
            endRef2 = null;
        }
        if (fillRef != null) {
            fillRef.delete();
            fillRef = null;
        }
        if (strokeRef != null) {
            strokeRef.delete();
            strokeRef = null;
        }
        if (glyphA != null) {
            glyphA.delete();
            glyphA = null;
        }
        if (glyphB != null) {
            glyphB.delete();
            glyphB = null;
        }
        if (glyphC != null) {
            glyphC.delete();
            glyphC = null;
        }
        if (endRef != null) {
            endRef.delete();
            endRef = null;
        }
        if (controlRef != null) {
            controlRef.delete();
            controlRef = null;
        }
        if (labelA != null) {
            labelA.delete();
            labelA = null;
        }
        if (labelB != null) {
            labelB.delete();
            labelB = null;
        }
        if (labelRef != null) {
            labelRef.delete();
            labelRef = null;
        }
        // This runs last, after every field of this class has been cleared.
        super.recycle();
    }

    /**
     * A missing class surfaces as NoClassDefFoundError with the original message, which aborts
     * initialization of this class.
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
        char[] chars = "QOU\u0015S_PI\u0015s_PI^GwS\\KK".toCharArray();
        int i = 0;
        int size = chars.length;
        // Each pass of the outer loop does one step. When decode is false and i is still below
        // size, it switches decode on; the next pass XORs chars[i], increments i and switches it
        // off again.
        boolean decode = size <= 1;
        while (true) {
            if (decode) {
                int k = i;
                while (true) {
                    int key;
                    // Keys repeat every five chars: chars[13] uses the case 3 key since 13 % 5 =
                    // 3.
                    switch (i % 5) {
                        case 0:
                            key = 0x30;
                            break;
                        case 1:
                            key = 0x3f;
                            break;
                        case 2:
                            key = 0x25;
                            break;
                        case 3:
                            key = 0x3b;
                            break;
                        default:
                            key = 0x23;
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
        // poolClass is always null at this point, so the decoded name is always passed to
        // loadClass.
        pool = new ObjectPool(poolClass != null ? poolClass : (poolClass = loadClass(poolClassName)));
    }
}
