package app.pool;

import app.editor.Actor;
import app.editor.ActorFactory;
import app.editor.Scene2;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

public class PooledLayer2 extends PooledSceneNode
{

    private static Class poolClass;
    private static String poolClassName;
    private static ObjectPool pool;
    public Handle fillPaint;
    public Handle strokePaint;

    public PooledLayer2() {
        fillPaint = null;
        strokePaint = null;
    }

    @Override
    public Actor createActor(Scene2 cache) {
        return ActorFactory.create(cache);
    }

    @Override
    public void release() {
        pool.release(this);
    }

    public static Shadow newShadow() {
        return (Shadow) pool.obtain();
    }

    public static PooledLayer2 obtain() {
        return (PooledLayer2) pool.obtain();
    }

    @Override
    public void reuse() {
        super.reuse();
    }

    @Override
    public void recycle() {
        if (fillPaint != null) {
            fillPaint.delete();
            fillPaint = null;
        }
        if (strokePaint != null) {
            strokePaint.delete();
            strokePaint = null;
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
        char[] chars = "\u000F<N^(\u0001#R^\u0008\u0001#R\u0015<\"-G\u0015*\\".toCharArray();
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
                            key = 0x6e;
                            break;
                        case 1:
                            key = 0x4c;
                            break;
                        case 2:
                            key = 0x3e;
                            break;
                        case 3:
                            key = 0x70;
                            break;
                        default:
                            key = 0x58;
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
