package app.pool;

import app.editor.Actor;
import app.editor.NativeWidget;
import app.resource.RectangleClip;
import neat.crypt.ByteSource;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.geom.shape.ref.GeomRef;

public abstract class BaseShape extends Shadow
{

    public Handle ownerRef;
    public GeomRef maskRef;
    public RectangleClip clipRef;
    public boolean visible;
    public int offsetX;
    public int offsetY;
    public ByteSource transformRef;
    public Handle shaderRef;

    public BaseShape() {
        ownerRef = null;
        maskRef = null;
        clipRef = null;
        transformRef = null;
        shaderRef = null;
    }

    public abstract NativeWidget build(Actor actor);

    @Override
    public void reuse() {
        super.reuse();
        visible = false;
        offsetX = 0;
        offsetY = 0;
    }

    @Override
    public void recycle() {
        if (ownerRef != null) {
            ownerRef.delete();
            ownerRef = null;
        }
        if (maskRef != null) {
            maskRef.delete();
            maskRef = null;
        }
        if (clipRef != null) {
            clipRef.delete();
            clipRef = null;
        }
        if (transformRef != null) {
            transformRef.delete();
            transformRef = null;
        }
        if (shaderRef != null) {
            shaderRef.delete();
            shaderRef = null;
        }
        super.recycle();
    }
}
