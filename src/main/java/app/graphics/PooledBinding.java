package app.graphics;

import neat.crypt.ByteSource;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.crypt.dump.Handle;
import neat.system.ObjectPool;

public class PooledBinding extends Shadow {
    private static ObjectPool pool;
    public int enabled;
    public int visible;
    public int startX;
    public int startY;
    public Handle binding = null;
    public ByteSource firstSource = null;
    public ByteSource secondSource = null;
    public ByteSource thirdSource = null;
    public ByteSource fourthSource = null;
    public Handle startRange = null;
    public Handle endRange = null;
    
    public void release() {
        pool.free(this);
    }
    
    public static Shadow newShadow() {
        return (Shadow)pool.allocate();
    }
    
    public static PooledBinding obtain() {
        return (PooledBinding)pool.allocate();
    }
    
    public void reuse() {
        super.reuse();
        enabled = 1;
        visible = 1;
        startX = 0;
        startY = 0;
    }

    public void recycle() {
        
        if(binding != null) {
            binding.delete();
            binding = null;
        }
        
        if(firstSource != null) {
            firstSource.delete();
            firstSource = null;
        }
        
        if(secondSource != null) {
            secondSource.delete();
            secondSource = null;
        }
        
        if(thirdSource != null) {
            thirdSource.delete();
            thirdSource = null;
        }
        
        if(fourthSource != null) {
            fourthSource.delete();
            fourthSource = null;
        }
        
        if(startRange != null) {
            startRange.delete();
            startRange = null;
        }
        
        if(endRange != null) {
            endRange.delete();
            endRange = null;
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
    
    private static Class poolClass;
    
    private static String poolClassName;
    
    static {
        // XOR-decode the pooled class name, then create the pool for it
        char[] chars = "\u000FY'\u001F&\u001CH'Y(\rZya.\u0001E2U\u0003\u0007G3X/\u0009".toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 49;
                    break;
                default:
                    key = 65;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        poolClassName = new String(chars).intern();
        pool = new ObjectPool(poolClass != null ? poolClass : (poolClass = loadClass(poolClassName)));
    }
}
