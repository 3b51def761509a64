package app.pool;

import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

public class PooledCell extends PooledMesh
{

    private static Class poolClass;
    private static String poolClassName;
    private static ObjectPool pool;

    public PooledCell() { }

    @Override
    public void release() {
        pool.release(this);
    }

    public static Shadow newShadow() {
        return (Shadow) pool.obtain();
    }

    public static PooledCell obtainCell() {
        return (PooledCell) pool.obtain();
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
        char[] chars = "9\u000F\u0005RJ7\u0010\u0019Rj7\u0010\u0019\u0019^\u001B\u001A\u0019\u0010".toCharArray();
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
                            key = 0x58;
                            break;
                        case 1:
                            key = 0x7f;
                            break;
                        case 2:
                            key = 0x75;
                            break;
                        case 3:
                            key = 0x7c;
                            break;
                        default:
                            key = 0x3a;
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
