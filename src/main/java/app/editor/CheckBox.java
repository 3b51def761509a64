package app.editor;

import app.pool.BaseShape;
import app.pool.LayerBundle;
import app.pool.PooledPath2;
import app.pool.PooledTint;
import app.scene.AnimatedSprite;
import app.scene.LayerBase;
import app.scene.Sprite;
import app.scene.shape.Bounds;
import neat.crypt.ByteSource;
import neat.crypt.ObjectIterator;
import neat.geom.transform.Transform;
import neat.geom.linear.Vector3;
import neat.system.ObjectPool;

public class CheckBox extends NativeWidget {
    private static ObjectPool pool;

    private LayerBase view = null;
    private ByteSource upImage = null;
    private ByteSource downImage = null;
    private ByteSource selectedUpImage = null;
    private ByteSource selectedDownImage = null;
    private ByteSource disabledImage = null;
    private ByteSource disabledSelectedImage = null;
    private ByteSource currentImage = null;
    private Bounds backdrop = null;
    private boolean selected;
    private boolean defaultVisuals;

    private boolean pressedFlag;
    private boolean notifying;

    private LayerBase labelView = null;
    private ByteSource labelUpImage = null;
    private ByteSource labelDownImage = null;
    private Bounds labelFrame = null;
    private Bounds labelFrameCopy = null;
    public Transform textOffset = null;
    public char textAlign;
    private ByteSource currentLabelImage = null;

    private void applyStyle(PooledPath2 shape, LayerBundle layerStyle) {
        releaseImages();
        if (layerStyle.viewRef != null) {
            view = owner.getScene().createLayer(layerStyle.viewRef);
            view.setEnabled(false);
            backdrop = (Bounds) view.getBounds().copy();
        }
        if (layerStyle.second != null) {
            upImage = layerStyle.second.create();
        }
        if (layerStyle.third != null) {
            downImage = layerStyle.third.create();
        }
        if (layerStyle.fourth != null) {
            selectedUpImage = layerStyle.fourth.create();
        }
        if (layerStyle.fifth != null) {
            selectedDownImage = layerStyle.fifth.create();
        }
        if (layerStyle.sixth != null) {
            disabledImage = layerStyle.sixth.create();
        }
        if (layerStyle.seventh != null) {
            disabledSelectedImage = layerStyle.seventh.create();
        }
        currentImage = null;
        selected = shape.closed;
        defaultVisuals = true;
        pressedFlag = false;
        notifying = false;
        refreshImage();
    }

    private void releaseImages() {
        currentImage = null;
        if (upImage != null) {
            upImage.delete();
            upImage = null;
        }
        if (downImage != null) {
            downImage.delete();
            downImage = null;
        }
        if (selectedUpImage != null) {
            selectedUpImage.delete();
            selectedUpImage = null;
        }
        if (selectedDownImage != null) {
            selectedDownImage.delete();
            selectedDownImage = null;
        }
        if (disabledImage != null) {
            disabledImage.delete();
            disabledImage = null;
        }
        if (disabledSelectedImage != null) {
            disabledSelectedImage.delete();
            disabledSelectedImage = null;
        }
        if (view != null) {
            view.delete();
            view = null;
        }
        if (backdrop != null) {
            backdrop.delete();
            backdrop = null;
        }
    }

    private void refreshImage() {
        if (!isActive()) {
            if (view != null) view.setEnabled(false);
        } else if (view != null) {
            view.setEnabled(true);
        }
        // Entering display state 3 toggles the selection once.
        boolean pressed = (getDisplayState() == 3);
        if (pressedFlag != pressed) {
            pressedFlag = pressed;
            if (pressed) {
                selected = (!selected);
                defaultVisuals = true;
                notifying = false;
            }
        }
        ByteSource image = null;
        boolean target = (getDisplayState() == 2) || (getDisplayState() == 3);
        if (!defaultVisuals) {
            if (target) image = disabledSelectedImage;
            if (image == null) image = disabledImage;
        }
        if (image == null) {
            if (!selected) {
                if (target) image = downImage;
                if (image == null) image = upImage;
            } else {
                if (target) image = selectedDownImage;
                if (image == null) image = selectedUpImage;
            }
        }
        if (currentImage != image) {
            currentImage = image;
            if ((image != null) && (view instanceof AnimatedSprite)) {
                ((AnimatedSprite) view).setModelFromKey(image);
            }
        }
        updatePosition();
        updateAlpha();
    }

    private void updateAlpha() {
        float scale = getCombinedScale();
        if (((scale == 0.0F) || (!isActive())) == false) {
            if (view != null) {
                view.setEnabled(true);
                if (view instanceof Sprite) {
                    ((Sprite) view).setFade(scale);
                }
            }
        } else if (view != null) {
            view.setEnabled(false);
        }
    }

    private void updatePosition() {
        Transform transform = getColor();
        if (transform == null) return;
        if (view != null) {
            view.setTransform(transform);
        }
        transform.delete();
    }

    public void setSelected(boolean selected) {
        if (this.selected != selected) {
            this.selected = selected;
            defaultVisuals = true;
            notifying = false;
            refreshImage();
            notifyListeners();
        }
    }

    public boolean isSelected() {
        return selected;
    }

    public void setDefaultVisuals(boolean defaultVisuals) {
        if (this.defaultVisuals != defaultVisuals) {
            this.defaultVisuals = defaultVisuals;
            notifying = false;
            refreshImage();
            notifyListeners();
        }
    }

    public boolean isDefaultVisuals() {
        return defaultVisuals;
    }

    public void setChecked(boolean checked) {
        setSelected(checked);
    }

    public boolean isChecked() {
        return isSelected();
    }

    public void setMarked(boolean marked) {
        setDefaultVisuals(marked);
    }

    public boolean isMarked() {
        return isDefaultVisuals();
    }

    private void notifyListeners() {
        if (notifying) return;
        notifying = true;
        ObjectIterator iter = getObservers();
        while (iter.hasNext()) {
            BodyListener listener = (BodyListener) iter.next();
            if (listener instanceof Engine) {
                ((Engine) listener).onSelectionChanged(this, selected);
            }
        }
        iter.delete();
    }

    private void notifyElement(BodyListener listener) {
        if (listener instanceof Engine) {
            ((Engine) listener).onSelectionChanged(this, selected);
        }
    }

    private void applyLabelStyle(PooledPath2 shape, LayerBundle layerStyle) {
        releaseLabel();
        if (shape.pathRef != null) {
            labelView = owner.getScene().createLayer(shape.pathRef);
            labelView.setEnabled(false);
        }
        if (shape.startRef != null) {
            labelUpImage = shape.startRef.create();
        }
        if (shape.endRef != null) {
            labelDownImage = shape.endRef.create();
        }
        currentLabelImage = null;
        if (shape.clipRef2 != null) {
            labelFrame = shape.clipRef2.buildRegion();
        } else if (labelView != null) labelFrame = (Bounds) labelView.getBounds().copy();
        if (labelFrame != null) labelFrameCopy = (Bounds) labelFrame.copy();
        if (shape.maskRef2 != null) {
            textOffset = shape.maskRef2.create();
        } else textOffset = Transform.create();
        textAlign = '<';
        if ((shape.transformRef2 != null) && (shape.transformRef2.length() > 0)) {
            textAlign = shape.transformRef2.charAt(0);
        }
        updateLabelPosition();
    }

    private void releaseLabel() {
        currentLabelImage = null;
        if (labelUpImage != null) {
            labelUpImage.delete();
            labelUpImage = null;
        }
        if (labelDownImage != null) {
            labelDownImage.delete();
            labelDownImage = null;
        }
        if (labelView != null) {
            labelView.delete();
            labelView = null;
        }
        if (labelFrame != null) {
            labelFrame.delete();
            labelFrame = null;
        }
        if (labelFrameCopy != null) {
            labelFrameCopy.delete();
            labelFrameCopy = null;
        }
        if (textOffset != null) {
            textOffset.delete();
            textOffset = null;
        }
    }

    private void updateLabelImage() {
        if (labelView == null) return;
        if (!isActive()) {
            labelView.setEnabled(false);
            return;
        }
        labelView.setEnabled(true);
        ByteSource image = null;
        if (isHovered()) image = labelDownImage;
        if (image == null) image = labelUpImage;
        if (currentLabelImage != image) {
            currentLabelImage = image;
            if ((currentLabelImage != null) && (labelView instanceof AnimatedSprite)) {
                ((AnimatedSprite) labelView).setModelFromKey(currentLabelImage);
            }
        }
        updateLabelPosition();
    }

    private void updateLabelAlpha() {
        if (labelView == null) return;
        float scale = getCombinedScale();
        if (((scale == 0.0F) || (!isActive())) == false) {
            labelView.setEnabled(true);
            if (labelView instanceof Sprite) {
                ((Sprite) labelView).setFade(scale);
            }
        } else labelView.setEnabled(false);
    }

    private void updateLabelPosition() {
        Transform barrier = getColor();
        if (barrier == null) return;
        Transform offset = Transform.create();
        if (labelView != null) {
            Bounds self = labelView.getBounds();
            int width = self.right - self.left;
            if (textAlign == '<') {
                offset.x.set((long) width);
            } else if (textAlign == '>') {
                // '>' leaves the offset at zero.
            }
        }
        offset.add((Vector3) textOffset);
        barrier.add((Vector3) offset);
        if (labelView != null) {
            labelView.setTransform(barrier);
        }
        if (labelFrame != null) {
            labelFrameCopy.set(labelFrame);
            labelFrameCopy.translate(
                    (int) offset.x.value(), (int) offset.y.value());
        }

        barrier.delete();
        offset.delete();
    }

    private void updateBackdrop() {
        Vector3 padding = getOverrideColor();
        if (padding == null) return;
        Bounds region = Bounds.create();
        if (backdrop != null) {
            region.set(backdrop);
        }
        if (labelFrameCopy != null) {
            if (region.isValid()) region.union(labelFrameCopy);
            else region.set(labelFrameCopy);
        }
        if (region.isValid()) {
            region.translate((int) padding.getX().value(), (int) padding.getY().value());
            setRegion(region);
        }
        region.delete();
    }

    protected void onStyleApplied(BaseShape baseShape, PooledTint tint) {
        super.onStyleApplied(baseShape, tint);
        if (!(baseShape instanceof PooledPath2)) {
            throw new RuntimeException(strings[0] + baseShape);
        }
        PooledPath2 shape = (PooledPath2) baseShape;
        if (!(tint instanceof LayerBundle)) {
            throw new RuntimeException(strings[1] + tint);
        }
        LayerBundle layerStyle = (LayerBundle) tint;
        applyStyle(shape, layerStyle);
        applyLabelStyle(shape, layerStyle);
        updateBackdrop();
    }

    protected void onReset() {
        releaseLabel();
        releaseImages();
        super.onReset();
    }

    protected void onScaleChanged() {
        super.onScaleChanged();
        updateAlpha();
        updateLabelAlpha();
    }

    protected void onDisplayStateChanged() {
        super.onDisplayStateChanged();
        refreshImage();
        updateLabelImage();
    }

    protected void onColorChanged() {
        super.onColorChanged();
        updatePosition();
        updateLabelPosition();
        updateBackdrop();
    }

    protected void onTick(int frame) {
        super.onTick(frame);
    }

    protected void onRefresh() {
        super.onRefresh();
    }

    protected void onObserverAdded(BodyListener listener) {
        super.onObserverAdded(listener);
        notifyElement(listener);
    }

    protected void onHoverChanged() {
        super.onHoverChanged();
        notifyListeners();
    }

    public static CheckBox obtain(Actor owner) {
        CheckBox checkBox =
                (CheckBox) pool.acquire();
        checkBox.setOwner(owner);
        return checkBox;
    }

    public void delete() {
        pool.release(this);
    }

    private static Class checkBoxClass;

    private static String[] strings;

    static Class classFor(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException exception) {
            throw new NoClassDefFoundError(exception.getMessage());
        }
    }

    // Decodes the string table: two exception message prefixes and the pooled class name.
    static {
        String[] decoded = new String[3];
        char[] chars = "8pwE\u0002v|k\u0000\u0000=?a\n\u001Bvlk\u0004\u00133%#"
                .toCharArray();
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= "V\u001F\u0003ec".charAt(i % 5);
        }
        decoded[0] = new String(chars).intern();
        {
            char[] secondChars = "8pwE\u0002v|k\u0000\u0000=?a\n\u001Bvlw\u001C\u000F3%#"
                    .toCharArray();
            int length = secondChars.length;
            for (int i = 0; i < length; i++) {
                secondChars[i] ^= "V\u001F\u0003ec".charAt(i % 5);
            }
            decoded[1] = new String(secondChars).intern();
        }
        {
            char[] classNameChars = "7osK\u00062vw\n\u0011x\\k\u0000\u0000=]l\u001D"
                    .toCharArray();
            int length = classNameChars.length;
            for (int i = 0; i < length; i++) {
                classNameChars[i] ^= "V\u001F\u0003ec".charAt(i % 5);
            }
            decoded[2] = new String(classNameChars).intern();
        }
        strings = decoded;
        pool = new ObjectPool(checkBoxClass != null ? checkBoxClass : (checkBoxClass = classFor(strings[2])));
    }
}
