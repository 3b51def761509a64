package app.graphics;

import neat.crypt.dump.DumpList;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

public class PooledConfig extends DumpList {
    public static transient Shadow _default;
    private static ObjectPool pool;
    
    public void release() {
        pool.free(this);
    }
    
    public static Shadow newShadow() {
        return (Shadow)pool.allocate();
    }
    
    public static PooledConfig obtain() {
        return (PooledConfig)pool.allocate();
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
        char[] chars = "M&\u001Dh\u0016^7\u001D.\u0018O%C\u0016\u001EC:\u0008\"2C8\u000B/\u0016".toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 44;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 109;
                    break;
                case 3:
                    key = 70;
                    break;
                default:
                    key = 113;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        poolClassName = new String(chars).intern();
        pool = new ObjectPool(poolClass != null ? poolClass : (poolClass = loadClass(poolClassName)));
    }
}
