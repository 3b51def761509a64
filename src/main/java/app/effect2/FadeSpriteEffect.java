package app.effect2;

import app.scene.LayerBase;
import app.scene.Sprite;
import neat.geom.Point;
import neat.system.ObjectPool;

public class FadeSpriteEffect extends ComponentNode {
    private static Class loaderClass;
    private static ObjectPool pool = new ObjectPool(
            loaderClass != null ? loaderClass : (loaderClass = loadClass(decode("C1\u00104\u0019D'\u0005y\u0008\u0010o&{\u0018G\u0012\u0010h\u0015V$%|\u001AG\"\u0014"))));

    protected LayerBase sprite = null;

    /** the time the sprite takes to fade in (ms) */
    private static final int FADE_DURATION = 300;
    /** the angle (raw Fixed) the sprite is drawn at: upright */
    private static final long TARGET_ANGLE = 0L;

    /** the element whose shape this one takes, null for its own */
    protected FadeSpriteEffect primary = null;
    private LayerBase fading = null;
    private boolean fadingIn;
    private int fadeDuration;
    private int fadeElapsed;

    /** Starts fading the layer in (or out) over duration ms; each update moves the fade on. */
    protected final void fadeLayer(LayerBase layer, boolean in, int duration) {
        fading = layer;
        fadingIn = in;
        fadeDuration = duration;
        fadeElapsed = 0;
        layer.setEnabled(true);
        stepFade(0);
    }

    private void stepFade(int ms) {
        if (fading == null) return;
        fadeElapsed = Math.min(fadeElapsed + ms, fadeDuration);
        float share = fadeDuration <= 0 ? 1.0f : fadeElapsed / (float) fadeDuration;
        if (fading instanceof Sprite) {
            ((Sprite) fading).setAlpha(fadingIn ? share : 1.0f - share);
        }
        if (fadeElapsed >= fadeDuration) {
            fading.setEnabled(fadingIn);
            fading = null;
        }
    }

    protected void update(int ms) {
        super.update(ms);
        stepFade(ms);
    }

    final Point shape() {
        return getShape();
    }

    final Point inputShape() {
        return getInputShape();
    }

    final Point resultShape() {
        return getResultShape();
    }

    protected final void attachSprite(LayerBase newSprite) {
        releaseSprite();
        this.sprite = newSprite;
        onChanged();
        onVisibilityChanged();
    }

    protected final LayerBase detachSprite() {
        LayerBase detached = this.sprite;
        if (fading == detached) fading = null;
        if (this.sprite != null) {
            this.sprite.setEnabled(false);
            this.sprite = null;
        }
        return detached;
    }

    protected final void releaseSprite() {
        LayerBase detached = detachSprite();
        if (detached != null) {
            detached.delete();
        }
    }

    private void fadeIn() {
        if (this.sprite == null)
            return;
        fadeLayer(this.sprite, true, FADE_DURATION);
    }

    private void dimSprite() {
        if (this.sprite == null)
            return;
        this.sprite.setAngle(TARGET_ANGLE);
    }

    protected Point getShape() {
        if (this.primary == null)
            return super.getShape();
        return this.primary.shape();
    }

    protected Point getInputShape() {
        if (this.primary == null)
            return super.getInputShape();
        return this.primary.inputShape();
    }

    protected Point getResultShape() {
        if (this.primary == null)
            return super.getResultShape();
        return this.primary.resultShape();
    }

    protected void onChanged() {
        super.onChanged();
        fadeIn();
    }

    protected void onVisibilityChanged() {
        super.onVisibilityChanged();
        dimSprite();
    }

    public FadeSpriteEffect() {
    }

    public static FadeSpriteEffect obtain(Board board, EffectRegistry registry) {
        FadeSpriteEffect element = (FadeSpriteEffect) pool.acquire();
        element.board = board;
        element.attach(registry);
        return element;
    }

    public void delete() {
        pool.release(this);
    }

    public void reuse() {
        super.reuse();

        setVisible2(false);
        setSelected(false);
        setTertiaryEnabled(false);
    }

    public void recycle() {
        super.recycle();
        releaseSprite();
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // Stored strings are XOR-masked with a repeating five-value key.
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 96;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 124;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
