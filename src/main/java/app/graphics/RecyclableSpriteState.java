package app.graphics;

import app.resource.RectangleClip;
import neat.crypt.dump.Shadow;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Handle;
import neat.system.ObjectPool;

/**
 * RecyclableSpriteState — pooled state object.
 *
 * reuse() resets the flag and counters to their defaults; recycle() deletes
 * and clears every held reference.
 */
public class RecyclableSpriteState extends Shadow {

    private static Class classRef;
    private static String className;
    private static ObjectPool pool;
    static {
        className = "app.graphics.RecyclableSpriteState".intern();
        pool = new ObjectPool(classRef != null ? classRef : (classRef = loadClass(className)));
    }
    public boolean enabled;
    public int count;
    public int capacity;
    public Handle primaryRef = null;
    public neat.b.a.a.b_2 auxRef = null;
    public Handle sizeRef = null;
    public Handle offsetRef = null;
    public Handle scaleRef = null;
    public Handle tintRef = null;
    public RectangleClip resourceRef = null;
    public Handle overlayRef = null;
    public Handle shadowRef = null;

    public void release() {
        pool.release(this);
    }

    public static Shadow newShadow() {
        return (Shadow)pool.obtain();
    }

    public static RecyclableSpriteState obtain() {
        return (RecyclableSpriteState)pool.obtain();
    }

    public void reuse() {
        super.reuse();
        enabled = true;
        count = 0;
        capacity = 1000;
    }

    @Override
    public void recycle() {
        if (primaryRef != null) {
            primaryRef.delete();
            primaryRef = null;
        }
        if (auxRef != null) {
            auxRef.delete();
            auxRef = null;
        }
        if (sizeRef != null) {
            sizeRef.delete();
            sizeRef = null;
        }
        if (offsetRef != null) {
            offsetRef.delete();
            offsetRef = null;
        }
        if (scaleRef != null) {
            scaleRef.delete();
            scaleRef = null;
        }
        if (tintRef != null) {
            tintRef.delete();
            tintRef = null;
        }
        if (resourceRef != null) {
            resourceRef.delete();
            resourceRef = null;
        }
        if (overlayRef != null) {
            overlayRef.delete();
            overlayRef = null;
        }
        if (shadowRef != null) {
            shadowRef.delete();
            shadowRef = null;
        }
        super.recycle();
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
