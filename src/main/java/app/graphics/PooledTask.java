/*
 * Adds two geometry handles and one vector handle to PooledCommand's cleanup. recycle deletes
 * these three first, and the parent then releases its own handles.
 */
package app.graphics;

import neat.geom.handle.GeomHandle;
import neat.geom.handle.VectorHandle;

public abstract class PooledTask extends PooledCommand {
    public GeomHandle primaryChild = null;
    public GeomHandle secondaryChild = null;
    public VectorHandle tertiaryStore = null;
    
    /**
     * Only delegates, so PooledCommand setting retries to 0 is the whole reset.
     */
    public void reuse() {
        super.reuse();
    }
    
    public void recycle() {
        
        if(primaryChild != null) {
            primaryChild.delete();
            primaryChild = null;
        }
        
        if(secondaryChild != null) {
            secondaryChild.delete();
            secondaryChild = null;
        }
        
        if(tertiaryStore != null) {
            tertiaryStore.delete();
            tertiaryStore = null;
        }
        
        super.recycle();
    }
}
