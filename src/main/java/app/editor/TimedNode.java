package app.editor;

import app.pool.BaseShape;
import app.pool.PooledTint;
import app.pool.TimedSpec;
import app.scene.LayerBase;
import app.scene.Sprite;
import app.scene.SteerableTarget;
import neat.crypt.ObjectIterator;
import neat.crypt.ObjectList;
import neat.geom.Fixed;
import neat.geom.transform.Transform;
import neat.geom.handle.VectorHandle;
import neat.system.ObjectPool;

public class TimedNode extends NativeWidget {

    private static final String ERROR_PREFIX = unmask("O,IR\u0000\u00017T\u001F\u0004EcS\u001D\u0005DcN\u001A\u0000Q&\u0007R");
    private static ObjectPool POOL = new ObjectPool(TimedNode.class);
    private static final int
            MODE_INIT = 0
    ,MODE_FADE_IN = 1
    ,MODE_FADE_OUT = 2
    ,MODE_DONE = 3
    ,HOLD_MS = 1200
    ,FADE_MS = 2000
    ;

    private LayerBase viewA = null;
    private LayerBase viewB = null;
    private Transform pathA = null;
    private Transform pathB = null;
    private ObjectList points = null;
    private int mode;
    private Fixed timer = null;
    private float progress;

    private void setup(TimedSpec spec) {
        releaseResources2();
        if(spec.layerA != null) {
            viewA = owner.getLayerFactory().createLayer(spec.layerA);
            viewA.setEnabled(false);
        }
        if(spec.layerB != null) {
            viewB = owner.getLayerFactory().createLayer(spec.layerB);
            viewB.setEnabled(false);
        }
        if(spec.pathA != null) {
            pathA = spec.pathA.createTransform();
        }
        if(spec.pathB != null) {
            pathB = spec.pathB.createTransform();
        }
        if(spec.points != null) {
            points = ObjectList.obtain();
            ObjectIterator it = spec.points.iterator();
            while(it.hasNext()) {
                VectorHandle p = (VectorHandle) it.next();
                points.add(p.createTransform());
            }
            it.delete();
        }
        mode = MODE_INIT;
        timer = Fixed.obtain();
        progress = 1;
        updateMode();
    }

    private void releaseResources2() {
        if(viewA != null) {
            viewA.delete();
            viewA = null;
        }
        if(viewB != null) {
            viewB.delete();
            viewB = null;
        }
        if(pathA != null) {
            pathA.delete();
            pathA = null;
        }
        if(pathB != null) {
            pathB.delete();
            pathB = null;
        }
        if(points != null) {
            points.clear();
            points.delete();
            points = null;
        }
        if(timer != null) {
            timer.delete();
            timer = null;
        }
    }

    private void updateMode() {
        int disp = getDisplayState();
        int newMode = mode;
        switch(disp) {
        case 0:
        case 1:
            newMode = MODE_INIT;
            break;
        case 2:
        case 3:
            newMode = MODE_FADE_OUT;
            break;
        }
        switch(mode) {
        case 0:
        case 1:
            if(newMode == MODE_FADE_OUT) {
                mode = MODE_DONE;
            }
            break;
        case 2:
        case 3:
            if(newMode == MODE_INIT) {
                mode = MODE_FADE_IN;
            }
            break;
        }
        render();
    }

    private void advanceTimer(int ms) {
        boolean b = false;
        switch(mode) {
        case 1:
            Fixed f;
            f = Fixed.obtain();
            f.set(ms).divide(HOLD_MS);
            timer.subtract(f);
            f.delete();
            if(timer.isAtMost(0)) {
                mode = MODE_INIT;
                timer.set(0);
            }
            b = true;
            break;
        case 3:
            f = Fixed.obtain();
            f.set(ms).divide(FADE_MS);
            timer.add(f);
            f.delete();
            if(timer.isAtLeast(1)) {
                mode = MODE_FADE_OUT;
                timer.set(1);
            }
            b = true;
            break;
        }
        if(b) render();
    }

    private void render() {
        Transform paint = Transform.obtain();
        if(pathA != null) {
            if(pathB != null) {
                Fixed f = Fixed.obtain();
                f.copy(timer).invert();
                paint.set(pathB);
                paint.subtract(pathA);
                paint.multiply(f);
                paint.add(pathA);
                f.delete();
            }
            else {
                paint.set(pathA);
            }
        }
        if(viewA != null) {
            viewA.setEnabled(true);
            viewA.applyState(paint);
        }
        if(viewB != null) {
            viewB.applyState(paint);
        }
        paint.delete();
        updateAlpha();
    }

    private void updateAlpha() {
        if(viewB == null) return;
        boolean active = isActive();
        float alpha = getCurrentScale();
        if(alpha == 0) active = false;
        if(viewB instanceof SteerableTarget) {
            SteerableTarget s = (SteerableTarget)viewB;
            s.setEnabled(true);
            if(!active) {
                s.setBlend(1, 0, 1);
            }
            else {
                s.setBlend(1, alpha, 1 - alpha);
            }
        }
        else if(viewB instanceof Sprite) {
            Sprite s = (Sprite)viewB;
            if(!active) {
                s.setEnabled(false);
            }
            else {
                s.setEnabled(true);
                s.setFade(alpha);
            }
        }

    }

    public boolean applyTransform(Transform dst, int r) {
        if(dst == null) return false;
        if(viewA == null) return false;
        dst.copy(viewA.getTransform());
        if(points != null) {
            int nPoints = points.size();
            if(nPoints > 0) {
                dst.add((Transform) points.get(r % nPoints));
            }
        }
        return true;
    }

    protected void onStyleApplied(BaseShape baseShape, PooledTint tint) {
        super.onStyleApplied(baseShape, tint);
        if(!(baseShape instanceof TimedSpec)) {
            throw new RuntimeException(ERROR_PREFIX + baseShape);
        }
        this.setup((TimedSpec) baseShape);
    }

    protected void onReset() {
        this.releaseResources2();
        super.onReset();
    }

    protected void onScaleChanged() {
        super.onScaleChanged();
        this.updateAlpha();
    }

    protected void onDisplayStateChanged() {
        super.onDisplayStateChanged();
        this.updateMode();
    }

    protected void onColorChanged() {
        super.onColorChanged();
    }

    protected void onTick(int ms) {
        super.onTick(ms);
        advanceTimer(ms);
    }

    protected void onRefresh() {
        super.onRefresh();
    }

    public static TimedNode obtain(Actor owner) {
        TimedNode node = (TimedNode) POOL.acquire();
        node.setOwner(owner);
        return node;
    }

    public void delete() {
        POOL.release(this);
    }

    // Stored strings are masked by XOR with a repeating five-value key.
    private static String unmask(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
            case 0:
                mask = 33;
                break;
            case 1:
                mask = 67;
                break;
            case 2:
                mask = 61;
                break;
            case 3:
                mask = 114;
                break;
            default:
                mask = 97;
                break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
