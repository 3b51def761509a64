package app.graphics;

import app.resource.RectangleClip;
import neat.crypt.dump.Shadow;
import neat.crypt.dump.Handle;
import neat.dump.e;
import neat.crypt.dump.Handle;
import neat.system.ObjectPool;

/**
 * RecyclableLayerState — pooled layer state object.
 *
 * reuse() resets the counters and indices to 0; recycle() deletes and clears
 * every held reference.
 */
public class RecyclableLayerState extends Shadow {

    private static Class classRef;
    private static String className;
    private static ObjectPool pool;
    static {
        className = "app.graphics.RecyclableLayerState".intern();
        pool = new ObjectPool(classRef != null ? classRef : (classRef = loadClass(className)));
    }
    public Handle anchorRef = null;
    public RectangleClip resourceRef = null;
    public Handle startRef = null;
    public Handle endRef = null;
    public Handle leftRef = null;
    public Handle rightRef = null;
    public Handle topRef = null;
    public Handle bottomRef = null;
    public Handle centerRef = null;
    public Handle pivotRef = null;
    public Handle originRef = null;
    public Handle offsetRef = null;
    public Handle sizeRef = null;
    public int rowCount;
    public Handle ownerRef = null;
    public RectangleClip parentRef = null;
    public int columnCount;
    public Handle extraRef = null;
    public int indexA;
    public int indexB;
    public int indexC;
    public neat.b.a.a.b_2 textRef = null;
    public Handle labelRef = null;
    public Handle iconRef = null;
    public e tooltipRef = null;
    public Handle hintRef = null;
    public Handle subRef = null;
    public Handle boundsRef = null;
    public Handle effectRef = null;
    public RectangleClip frameRef = null;
    public Handle shadowRef = null;
    public Handle glowRef = null;
    public Handle borderRef = null;
    public Handle backgroundRef = null;
    public Handle markerRef = null;
    public Handle cursorRef = null;
    public Handle selectionRef = null;
    public Handle overlayRef = null;
    public RectangleClip maskRef = null;

    public void release() {
        pool.release(this);
    }

    public static Shadow newShadow() {
        return (Shadow)pool.obtain();
    }

    public static RecyclableLayerState obtain() {
        return (RecyclableLayerState)pool.obtain();
    }

    public void reuse() {
        super.reuse();
        rowCount = 0;
        columnCount = 0;
        indexA = 0;
        indexB = 0;
        indexC = 0;
    }

    @Override
    public void recycle() {
        if (anchorRef != null) {
            anchorRef.delete();
            anchorRef = null;
        }
        if (resourceRef != null) {
            resourceRef.delete();
            resourceRef = null;
        }
        if (startRef != null) {
            startRef.delete();
            startRef = null;
        }
        if (endRef != null) {
            endRef.delete();
            endRef = null;
        }
        if (leftRef != null) {
            leftRef.delete();
            leftRef = null;
        }
        if (rightRef != null) {
            rightRef.delete();
            rightRef = null;
        }
        if (topRef != null) {
            topRef.delete();
            topRef = null;
        }
        if (bottomRef != null) {
            bottomRef.delete();
            bottomRef = null;
        }
        if (centerRef != null) {
            centerRef.delete();
            centerRef = null;
        }
        if (pivotRef != null) {
            pivotRef.delete();
            pivotRef = null;
        }
        if (originRef != null) {
            originRef.delete();
            originRef = null;
        }
        if (offsetRef != null) {
            offsetRef.delete();
            offsetRef = null;
        }
        if (sizeRef != null) {
            sizeRef.delete();
            sizeRef = null;
        }
        if (ownerRef != null) {
            ownerRef.delete();
            ownerRef = null;
        }
        if (parentRef != null) {
            parentRef.delete();
            parentRef = null;
        }
        if (extraRef != null) {
            extraRef.delete();
            extraRef = null;
        }
        if (textRef != null) {
            textRef.delete();
            textRef = null;
        }
        if (labelRef != null) {
            labelRef.delete();
            labelRef = null;
        }
        if (iconRef != null) {
            iconRef.delete();
            iconRef = null;
        }
        if (tooltipRef != null) {
            tooltipRef.delete();
            tooltipRef = null;
        }
        if (hintRef != null) {
            hintRef.delete();
            hintRef = null;
        }
        if (subRef != null) {
            subRef.delete();
            subRef = null;
        }
        if (boundsRef != null) {
            boundsRef.delete();
            boundsRef = null;
        }
        if (effectRef != null) {
            effectRef.delete();
            effectRef = null;
        }
        if (frameRef != null) {
            frameRef.delete();
            frameRef = null;
        }
        if (shadowRef != null) {
            shadowRef.delete();
            shadowRef = null;
        }
        if (glowRef != null) {
            glowRef.delete();
            glowRef = null;
        }
        if (borderRef != null) {
            borderRef.delete();
            borderRef = null;
        }
        if (backgroundRef != null) {
            backgroundRef.delete();
            backgroundRef = null;
        }
        if (markerRef != null) {
            markerRef.delete();
            markerRef = null;
        }
        if (cursorRef != null) {
            cursorRef.delete();
            cursorRef = null;
        }
        if (selectionRef != null) {
            selectionRef.delete();
            selectionRef = null;
        }
        if (overlayRef != null) {
            overlayRef.delete();
            overlayRef = null;
        }
        if (maskRef != null) {
            maskRef.delete();
            maskRef = null;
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
