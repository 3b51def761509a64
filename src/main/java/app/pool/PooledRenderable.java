/*
 * Base for pooled renderable entries: reuse returns every transform and display field to its
 * starting value and sets the inherited kind to 2, while recycle deletes and clears the one handle
 * before the parent's cleanup.
 */
package app.pool;

import neat.crypt.dump.Handle;

public abstract class PooledRenderable extends Message {

    public Handle slotM = null;
    public boolean visible;
    public int offsetX;
    public int offsetY;
    public int rotation;
    public boolean flipped;
    public int zIndex;
    public float scale;
    public int tint;
    public int opacity;

    public void reuse() {
        super.reuse();
        this.visible = false;
        this.offsetX = 0;
        this.offsetY = 0;
        this.rotation = 0;
        this.flipped = false;
        this.kind = 2;
        this.zIndex = -1;
        this.scale = 1.0f;
        this.tint = 0;
        this.opacity = 0;
    }

    public void recycle() {
        if (slotM != null) {
            this.slotM.delete();
            this.slotM = null;
        }

        super.recycle();
    }
}
