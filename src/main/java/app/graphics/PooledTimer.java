/*
 * Keeps pooled timer records with an owner source, a slot number and an active flag, all drawn
 * from and returned to one static ObjectPool. The pool's element class is loaded by a name decoded
 * during class initialization. reuse makes an instance inactive with slot -1 after the parent
 * reset, and recycle deletes the owner before the parent cleanup.
 */
package app.graphics;

import neat.crypt.ByteSource;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

public class PooledTimer extends Shadow {
    private static ObjectPool pool;
    public ByteSource owner = null;
    public int slot;
    public boolean active;
    
    public void release() {
        pool.free(this);
    }
    
    public static Shadow newShadow() {
        return (Shadow)pool.allocate();
    }
    
    public static PooledTimer obtain() {
        return (PooledTimer)pool.allocate();
    }
    
    public void reuse() {
        super.reuse();
        active = false;
        slot = -1;
    }

    public void recycle() {
        
        // The owner is deleted only when set and is then nulled, so a repeated recycle does not
        // delete it twice.
        if(owner != null) {
            owner.delete();
            owner = null;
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
        char[] chars = ";f@?j(w@yd9e\u001EAb5zUuY3{Uc".toCharArray();
        // Uses the same five-key XOR pass as the other pooled classes: index 3 uses key 17, and
        // index 5 wraps back to key 90.
        int index = 0;
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 48;
                    break;
                case 3:
                    key = 17;
                    break;
                default:
                    key = 13;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        poolClassName = new String(chars).intern();
        pool = new ObjectPool(poolClass != null ? poolClass : (poolClass = loadClass(poolClassName)));
    }
}
