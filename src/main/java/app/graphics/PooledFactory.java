package app.graphics;

import neat.crypt.dump.DumpList;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

public class PooledFactory extends DumpList {
    public static transient Shadow _default;
    private static ObjectPool pool;
    
    public void release() {
        pool.free(this);
    }
    
    public static Shadow newShadow() {
        return (Shadow)pool.allocate();
    }
    
    public static PooledFactory obtain() {
        return (PooledFactory)pool.allocate();
    }
    
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    private static Class poolClass;
    
    private static String poolClassName;
    
    static {
        // XOR-decode the pooled class name, then create the pool for it
        char[] chars = "\u0016NW<\u0003\u0005_Wz\r\u0014M\u0009B\u000B\u0018RBv\"\u0016]S}\u0016\u000E".toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 18;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        poolClassName = new String(chars).intern();
        pool = new ObjectPool(poolClass != null ? poolClass : (poolClass = loadClass(poolClassName)));
    }
}
