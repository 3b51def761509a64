/*
 * A pooled holder for a cell's origin, size, visibility and bounds. reuse() zeroes the fields and
 * obtains new bounds. recycle() returns the bounds, and any clip bounds, to their pool.
 */
package app.scene;

import app.scene.shape.Bounds;
import neat.system.ObjectPool;

public class ViewCell implements neat.system.Poolable {
    public int originX;
    public int originY;
    public Bounds bounds=null;
    public boolean visible;
    public int width;
    public int height;
    public Bounds clipBounds=null;
    private static ObjectPool pool;

    static {
        pool = new ObjectPool(ViewCell.class);
    }

    public static ViewCell obtain() {
        return (ViewCell) pool.obtain();
    }

    public void delete() {
        pool.release(this);
    }

    public void reuse() {
        this.originX=0;
        this.originY=0;
        this.bounds=Bounds.obtain();
        this.visible=false;
        this.width=0;
        this.height=0;
    }

    public void recycle() {
        this.bounds.delete();
        this.bounds=null;
        // Clip bounds are optional and reuse() does not create them, so only they are
        // null-checked.
        if (this.clipBounds != null) {
            this.clipBounds.delete();
            this.clipBounds=null;
        }
    }
}
