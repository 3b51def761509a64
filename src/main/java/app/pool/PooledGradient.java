package app.pool;

import app.editor.Actor;
import app.editor.Scene2;
import app.editor.SelectionPanel;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

public class PooledGradient extends PooledSceneNode
{

    private static Class poolClass;
    private static String poolClassName;
    private static ObjectPool pool;
    public Handle matrix;
    public Handle colorA;
    public Handle colorB;
    public Handle colorC;
    public Handle colorD;
    public Handle colorE;

    public PooledGradient() {
        matrix = null;
        colorA = null;
        colorB = null;
        colorC = null;
        colorD = null;
        colorE = null;
    }

    @Override
    public Actor createActor(Scene2 cache) {
        return SelectionPanel.obtain(cache);
    }

    @Override
    public void release() {
        pool.release(this);
    }

    public static Shadow newShadow() {
        return (Shadow) pool.obtain();
    }

    public static PooledGradient obtain() {
        return (PooledGradient) pool.obtain();
    }

    @Override
    public void reuse() {
        super.reuse();
    }

    @Override
    public void recycle() {
        if (matrix != null) {
            matrix.delete();
            matrix = null;
        }
        if (colorA != null) {
            colorA.delete();
            colorA = null;
        }
        if (colorB != null) {
            colorB.delete();
            colorB = null;
        }
        if (colorC != null) {
            colorC.delete();
            colorC = null;
        }
        if (colorD != null) {
            colorD.delete();
            colorD = null;
        }
        if (colorE != null) {
            colorE.delete();
            colorE = null;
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
        char[] chars = "*P>c*$O\"c\n$O\"(>\u000CR/)3.N:".toCharArray();
        int i = 0;
        int size = chars.length;
        boolean decode = size <= 1;
        while (true) {
            if (decode) {
                int k = i;
                while (true) {
                    int key;
                    switch (i % 5) {
                        case 0:
                            key = 0x4b;
                            break;
                        case 1:
                            key = 0x20;
                            break;
                        case 2:
                            key = 0x4e;
                            break;
                        case 3:
                            key = 0x4d;
                            break;
                        default:
                            key = 0x5a;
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
        pool = new ObjectPool(poolClass != null ? poolClass : (poolClass = loadClass(poolClassName)));
    }
}
