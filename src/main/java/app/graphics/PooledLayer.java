package app.graphics;

import neat.crypt.ByteSource;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.geom.handle.GeomHandle;
import neat.system.ObjectPool;

public class PooledLayer extends Shadow {
    private static ObjectPool pool;
    public int visible;
    public int enabled;
    public int locked;
    public int dirty;
    public int active;
    public int focused;
    public Handle leftBinding = null;
    public Handle rightBinding = null;
    public Handle leftChild = null;
    public int offsetX;
    public int offsetY;
    public int zOrder;
    public Handle topChild = null;
    public Handle bottomChild = null;
    public ByteSource leftLink = null;
    public Handle rightLink = null;
    public int mode;
    public int state;
    public int flags;
    public ByteSource listener = null;
    public ByteSource handler = null;
    public GeomHandle firstHandle = null;
    public GeomHandle secondHandle = null;
    public GeomHandle thirdHandle = null;
    public GeomHandle fourthHandle = null;
    public GeomHandle fifthHandle = null;
    public ByteSource anchorLink = null;
    public ByteSource anchor = null;
    public int count;
    public ByteSource owner = null;
    
    public void release() {
        pool.free(this);
    }
    
    public static Shadow newShadow() {
        return (Shadow)pool.allocate();
    }
    
    public static PooledLayer obtain() {
        return (PooledLayer)pool.allocate();
    }
    
    public void reuse() {
        super.reuse();
        visible = 1;
        enabled = 1;
        locked = 0;
        dirty = 0;
        active = 1;
        focused = 1;
        zOrder = -1;
        offsetX = 0;
        offsetY = 0;
        mode = -1;
        state = -1;
        flags = 0;
        count = 0;
    }

    public void recycle() {
        
        if(leftBinding != null) {
            leftBinding.delete();
            leftBinding = null;
        }
        
        if(rightBinding != null) {
            rightBinding.delete();
            rightBinding = null;
        }
        
        if(leftChild != null) {
            leftChild.delete();
            leftChild = null;
        }
        
        if(topChild != null) {
            topChild.delete();
            topChild = null;
        }
        
        if(bottomChild != null) {
            bottomChild.delete();
            bottomChild = null;
        }
        
        if(leftLink != null) {
            leftLink.delete();
            leftLink = null;
        }
        
        if(rightLink != null) {
            rightLink.delete();
            rightLink = null;
        }
        
        if(listener != null) {
            listener.delete();
            listener = null;
        }
        
        if(handler != null) {
            handler.delete();
            handler = null;
        }
        
        if(firstHandle != null) {
            firstHandle.delete();
            firstHandle = null;
        }
        
        if(secondHandle != null) {
            secondHandle.delete();
            secondHandle = null;
        }
        
        if(thirdHandle != null) {
            thirdHandle.delete();
            thirdHandle = null;
        }
        
        if(fourthHandle != null) {
            fourthHandle.delete();
            fourthHandle = null;
        }
        
        if(fifthHandle != null) {
            fifthHandle.delete();
            fifthHandle = null;
        }
        
        if(anchorLink != null) {
            anchorLink.delete();
            anchorLink = null;
        }
        
        if(anchor != null) {
            anchor.delete();
            anchor = null;
        }
        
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
        char[] chars = "]@\u0013=3NQ\u0013{=_CMC;S\\\u0006w\u0018]I\u0006a".toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 84;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        poolClassName = new String(chars).intern();
        pool = new ObjectPool(poolClass != null ? poolClass : (poolClass = loadClass(poolClassName)));
    }
}
