package app.graphics;

import neat.crypt.dump.Shadow;
import neat.crypt.dump.Handle;
import neat.crypt.dump.DumpList;
import neat.system.graphics.renderer.Texture;
import neat.crypt.dump.DumpList;
import neat.system.ObjectPool;

/**
 * RecyclableRenderState — pooled rendering state object.
 *
 * reuse() resets origin, size and layer index; recycle() deletes and clears
 * every held reference.
 */
public class RecyclableRenderState extends Shadow {

    private static Class classRef;
    private static String className;
    private static ObjectPool pool;
    static {
        className = "app.graphics.RecyclableRenderState".intern();
        pool = new ObjectPool(classRef != null ? classRef : (classRef = loadClass(className)));
    }
    public Handle primaryRef = null;
    public DumpList secondaryRef = null;
    public Handle tertiaryRef = null;
    public Handle quaternaryRef = null;
    public int originX;
    public int originY;
    public int widthVal;
    public int heightVal;
    public DumpList ownerRef = null;
    public DumpList parentRef = null;
    public Texture rendererA = null;
    public Texture rendererB = null;
    public DumpList rendererC = null;
    public DumpList rendererD = null;
    public DumpList rendererE = null;
    public int layerIndex;
    public DumpList maskRef = null;
    public DumpList altMaskRef = null;

    public void release() {
        pool.release(this);
    }

    public static Shadow newShadow() {
        return (Shadow)pool.obtain();
    }

    public static RecyclableRenderState obtain() {
        return (RecyclableRenderState)pool.obtain();
    }

    public void reuse() {
        super.reuse();
        originX = 0;
        originY = 0;
        widthVal = 0;
        heightVal = 0;
        layerIndex = 1;
    }

    @Override
    public void recycle() {
        if (primaryRef != null) {
            primaryRef.delete();
            primaryRef = null;
        }
        if (secondaryRef != null) {
            secondaryRef.delete();
            secondaryRef = null;
        }
        if (tertiaryRef != null) {
            tertiaryRef.delete();
            tertiaryRef = null;
        }
        if (quaternaryRef != null) {
            quaternaryRef.delete();
            quaternaryRef = null;
        }
        if (ownerRef != null) {
            ownerRef.delete();
            ownerRef = null;
        }
        if (parentRef != null) {
            parentRef.delete();
            parentRef = null;
        }
        if (rendererA != null) {
            rendererA.delete();
            rendererA = null;
        }
        if (rendererB != null) {
            rendererB.delete();
            rendererB = null;
        }
        if (rendererC != null) {
            rendererC.delete();
            rendererC = null;
        }
        if (rendererD != null) {
            rendererD.delete();
            rendererD = null;
        }
        if (rendererE != null) {
            rendererE.delete();
            rendererE = null;
        }
        if (maskRef != null) {
            maskRef.delete();
            maskRef = null;
        }
        if (altMaskRef != null) {
            altMaskRef.delete();
            altMaskRef = null;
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
