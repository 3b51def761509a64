package app.effect2;

import app.scene.LayerBase;
import neat.geom.Point;
import neat.system.ObjectPool;

public class FadeSpriteEffect extends ComponentNode {
    private static Class loaderClass;
    private static ObjectPool pool = new ObjectPool(
            loaderClass != null ? loaderClass : (loaderClass = loadClass(decode(""))));

    protected LayerBase sprite = null;

    protected final void attachSprite(LayerBase newSprite) {
        releaseSprite();
        this.sprite = newSprite;
        onChanged();
        onVisibilityChanged();
    }

    protected final LayerBase detachSprite() {
        LayerBase detached = this.sprite;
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
        element.bind(registry);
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
