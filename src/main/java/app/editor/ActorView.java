package app.editor;

import app.pool.ActorSpec;
import app.pool.BaseShape;
import app.pool.PooledTint;
import app.scene.LayerBase;
import neat.crypt.ByteSource;
import neat.geom.transform.Transform;
import neat.system.ObjectPool;

public class ActorView extends NativeWidget {

    private static final String ERROR_PREFIX = unmask("\u0015Nc\u0006,\u0015\u0001vE9\u0014S7P$\u001EV7U%\u001AQr\u001Cm");
    private LayerBase view = null;
    private float scale4;
    private float alpha;
    private ByteSource activeClip = null;
    private ByteSource clipOne = null;
    private ByteSource clipTwo = null;
    private ByteSource clipThree = null;
    private ByteSource clipFour = null;
    private static ObjectPool POOL = new ObjectPool(ActorView.class);

    private void setup(ActorSpec spec) {
        this.releaseClips();
        this.scale4 = 1.0F;
        this.alpha = 0.0F;
        if (spec.layer != null) {
            this.view = owner.getLayerFactory().createLayer(spec.layer);
            this.view.setEnabled(false);
            if (this.view instanceof app.scene.Sprite) {
                this.scale4 = ((app.scene.Sprite) this.view).getScaleX2();
                this.alpha = ((app.scene.Sprite) this.view).getScaleY2();
            }

            this.setOverrideColor(this.view.getTransform());
        }

        if (spec.clipOne != null) {
            this.clipOne = spec.clipOne.createSource();
        }

        if (spec.clipTwo != null) {
            this.clipTwo = spec.clipTwo.createSource();
        }

        if (spec.clipThree != null) {
            this.clipThree = spec.clipThree.createSource();
        }

        if (spec.clipFour != null) {
            this.clipFour = spec.clipFour.createSource();
        }

        this.activeClip = null;
        this.refreshPose();
    }

    private void releaseClips() {
        this.activeClip = null;
        if (this.clipOne != null) {
            this.clipOne.delete();
            this.clipOne = null;
        }

        if (this.clipTwo != null) {
            this.clipTwo.delete();
            this.clipTwo = null;
        }

        if (this.clipThree != null) {
            this.clipThree.delete();
            this.clipThree = null;
        }

        if (this.clipFour != null) {
            this.clipFour.delete();
            this.clipFour = null;
        }

        if (this.view != null) {
            this.view.delete();
            this.view = null;
        }

    }

    private void selectClip() {
        if (this.view == null) {
            return;
        }
        ByteSource clip = null;
        switch (this.getDisplayState()) {
        case 0:
            clip = this.clipOne;
            break;
        case 1:
            clip = this.clipTwo;
            break;
        case 2:
            clip = this.clipThree;
            break;
        case 3:
            clip = this.clipFour;
        }

        if (this.activeClip != clip) {
            this.activeClip = clip;
            if (clip != null && this.view instanceof app.scene.AnimatedSprite) {
                ((app.scene.AnimatedSprite) this.view).setModelFromKey(clip);
            }
        }

        this.refreshPose();
        this.updateVolume();
    }

    private void updateVolume() {
        if (this.view == null) {
            return;
        }
        float scale = this.getCurrentScale();
        if (scale == 0.0F || !this.isVisible()) {
            this.view.setEnabled(false);
            return;
        }

        this.view.setEnabled(true);
        if (this.view instanceof app.scene.Sprite) {
            if (this.alpha == 0.0F) {
                ((app.scene.Sprite) this.view).setFade(scale);
            } else {
                ((app.scene.Sprite) this.view).setScale(scale, this.alpha);
            }
        }

    }

    private void refreshPose() {
        if (this.view != null) {
            Transform color = this.getColor();
            this.view.applyState(color);
            color.delete();
        }

    }

    protected void onStyleApplied(BaseShape baseShape, PooledTint tint) {
        super.onStyleApplied(baseShape, tint);
        if (!(baseShape instanceof ActorSpec)) {
            throw new RuntimeException(ERROR_PREFIX + baseShape);
        } else {
            this.setup((ActorSpec) baseShape);
        }
    }

    protected void onReset() {
        this.releaseClips();
        super.onReset();
    }

    protected void onScaleChanged() {
        super.onScaleChanged();
        this.updateVolume();
    }

    protected void onDisplayStateChanged() {
        super.onDisplayStateChanged();
        this.selectClip();
    }

    protected void onColorChanged() {
        super.onColorChanged();
        this.refreshPose();
    }

    protected void onTick(int ms) {
        super.onTick(ms);
    }

    protected void onRefresh() {
        super.onRefresh();
    }

    public static ActorView obtain(Actor owner) {
        ActorView view = (ActorView) POOL.acquire();
        view.setOwner(owner);
        return view;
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
                mask = 123;
                break;
            case 1:
                mask = 33;
                break;
            case 2:
                mask = 23;
                break;
            case 3:
                mask = 38;
                break;
            default:
                mask = 77;
                break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
