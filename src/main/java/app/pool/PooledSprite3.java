package app.pool;

import app.editor.Actor;
import app.editor.Scene2;
import app.editor.SpriteFactory;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

public class PooledSprite3 extends RecordPair
{

    private static Class poolClass;
    private static String poolClassName;
    private static ObjectPool pool;

    public PooledSprite3() { }

    @Override
    public Actor createActor(Scene2 cache) {
        return SpriteFactory.create(cache);
    }

    @Override
    public void release() {
        pool.release(this);
    }

    public static Shadow newShadow() {
        return (Shadow) pool.obtain();
    }

    public static PooledSprite3 obtain() {
        return (PooledSprite3) pool.obtain();
    }

    @Override
    public void reuse() {
        super.reuse();
    }

    @Override
    public void recycle() {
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
        char[] chars = "{}N\u0002zubR\u0002ZubRInI}LE~\u007F>".toCharArray();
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
                            key = 0x1a;
                            break;
                        case 1:
                            key = 0x0d;
                            break;
                        case 2:
                            key = 0x3e;
                            break;
                        case 3:
                            key = 0x2c;
                            break;
                        default:
                            key = 0x0a;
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
