/*
 * Keeps pooled records that each hold one int marker, two other ints and many geometry handles,
 * all drawn from and returned to one static ObjectPool. Callers get instances with obtain or
 * newShadow and give them back with release. reuse clears the marker and recycle deletes every
 * handle that is set, each after or before the parent's version. The pool's element class is
 * loaded by a name decoded with a five-key XOR loop during class initialization, so the pool
 * exists before any static method runs.
 */
package app.graphics;

import neat.crypt.dump.Shadow;
import neat.geom.handle.GeomHandle;
import neat.system.ObjectPool;

public class PooledNode extends Shadow {
    /**
     * Shared by every instance and assigned once in the static initializer, so every allocate and
     * free call goes to the same pool.
     */
    private static ObjectPool pool;
    public int mark;
    public GeomHandle childB = null;
    public GeomHandle childC = null;
    public GeomHandle childD = null;
    public GeomHandle childE = null;
    public GeomHandle childF = null;
    public GeomHandle childG = null;
    public GeomHandle childH = null;
    public GeomHandle childI = null;
    public GeomHandle childJ = null;
    public GeomHandle childK = null;
    public GeomHandle childL = null;
    public GeomHandle childM = null;
    public GeomHandle childN = null;
    public GeomHandle childO = null;
    public GeomHandle childP = null;
    public GeomHandle childQ = null;
    public int childR;
    public GeomHandle childS = null;
    public int depth;
    public GeomHandle childU = null;
    public GeomHandle childV = null;
    public GeomHandle childW = null;
    public GeomHandle childX = null;
    public GeomHandle childY = null;
    public GeomHandle childZ = null;
    public GeomHandle childAb = null;
    public GeomHandle childBb = null;
    public GeomHandle childCb = null;
    public GeomHandle childDb = null;
    public GeomHandle childEb = null;
    public GeomHandle childFb = null;
    public GeomHandle childGb = null;
    public GeomHandle childHb = null;
    public GeomHandle childIb = null;
    public GeomHandle childJb = null;
    public GeomHandle childKb = null;
    public GeomHandle childLb = null;
    public GeomHandle childMb = null;
    public GeomHandle childNb = null;
    
    /**
     * Hands this instance back to the shared pool; this method itself calls neither recycle nor
     * reuse.
     */
    public void release() {
        pool.free(this);
    }
    
    /**
     * Same allocation as obtain, but typed as the base Shadow for callers that only need the
     * parent type.
     */
    public static Shadow newShadow() {
        return (Shadow)pool.allocate();
    }
    
    /**
     * The cast succeeds only if the class the pool was built for is PooledNode or a subclass;
     * otherwise this call throws ClassCastException.
     */
    public static PooledNode obtain() {
        return (PooledNode)pool.allocate();
    }
    
    /**
     * Only mark is reset here; childR, depth and the handles are left unchanged, and the handles
     * are cleared by recycle instead.
     */
    public void reuse() {
        super.reuse();
        mark = 0;
    }

    public void recycle() {
        
        // Each handle is deleted only when set and is then nulled, so a second recycle, or one on
        // a fresh instance, skips handles that are already gone.
        if(childB != null) {
            childB.delete();
            childB = null;
        }
        
        if(childC != null) {
            childC.delete();
            childC = null;
        }
        
        if(childD != null) {
            childD.delete();
            childD = null;
        }
        
        if(childE != null) {
            childE.delete();
            childE = null;
        }
        
        if(childF != null) {
            childF.delete();
            childF = null;
        }
        
        if(childG != null) {
            childG.delete();
            childG = null;
        }
        
        if(childH != null) {
            childH.delete();
            childH = null;
        }
        
        if(childI != null) {
            childI.delete();
            childI = null;
        }
        
        if(childJ != null) {
            childJ.delete();
            childJ = null;
        }
        
        if(childK != null) {
            childK.delete();
            childK = null;
        }
        
        if(childL != null) {
            childL.delete();
            childL = null;
        }
        
        if(childM != null) {
            childM.delete();
            childM = null;
        }
        
        if(childN != null) {
            childN.delete();
            childN = null;
        }
        
        if(childO != null) {
            childO.delete();
            childO = null;
        }
        
        if(childP != null) {
            childP.delete();
            childP = null;
        }
        
        if(childQ != null) {
            childQ.delete();
            childQ = null;
        }
        
        if(childS != null) {
            childS.delete();
            childS = null;
        }
        
        if(childU != null) {
            childU.delete();
            childU = null;
        }
        
        if(childV != null) {
            childV.delete();
            childV = null;
        }
        
        if(childW != null) {
            childW.delete();
            childW = null;
        }
        
        if(childX != null) {
            childX.delete();
            childX = null;
        }
        
        if(childY != null) {
            childY.delete();
            childY = null;
        }
        
        if(childZ != null) {
            childZ.delete();
            childZ = null;
        }
        
        if(childAb != null) {
            childAb.delete();
            childAb = null;
        }
        
        if(childBb != null) {
            childBb.delete();
            childBb = null;
        }
        
        if(childCb != null) {
            childCb.delete();
            childCb = null;
        }
        
        if(childDb != null) {
            childDb.delete();
            childDb = null;
        }
        
        if(childEb != null) {
            childEb.delete();
            childEb = null;
        }
        
        if(childFb != null) {
            childFb.delete();
            childFb = null;
        }
        
        if(childGb != null) {
            childGb.delete();
            childGb = null;
        }
        
        if(childHb != null) {
            childHb.delete();
            childHb = null;
        }
        
        if(childIb != null) {
            childIb.delete();
            childIb = null;
        }
        
        if(childJb != null) {
            childJb.delete();
            childJb = null;
        }
        
        if(childKb != null) {
            childKb.delete();
            childKb = null;
        }
        
        if(childLb != null) {
            childLb.delete();
            childLb = null;
        }
        
        if(childMb != null) {
            childMb.delete();
            childMb = null;
        }
        
        if(childNb != null) {
            childNb.delete();
            childNb = null;
        }
        
        super.recycle();
    }
    
    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
     * same message, which the static initializer can throw without declaring it.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    /**
     * Still null when the static block reads it, so the class is loaded there once and then cached
     * here.
     */
    private static Class poolClass;
    
    private static String poolClassName;
    
    static {
        // XOR-decode the pooled class name, then create the pool for it
        char[] chars = "Ceg\u0018KPtg^EAf9fCMyrRbMqr".toCharArray();
        // Each character is XORed with one of five keys chosen by index modulo 5: index 7 gives 7
        // % 5 = 2 and key 23, and index 10 wraps back to key 34.
        int index = 0;
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 44;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        poolClassName = new String(chars).intern();
        // A missing class raises NoClassDefFoundError, which leaves the static initializer
        // unwrapped because it is an Error, so the class fails to initialize.
        pool = new ObjectPool(poolClass != null ? poolClass : (poolClass = loadClass(poolClassName)));
    }
}
