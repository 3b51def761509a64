package app.editor;

import app.pool.BaseShape;
import app.pool.PooledTint;
import app.scene.SceneView;
import app.scene.shape.Bounds;
import java.awt.event.KeyEvent;
import neat.geom.transform.Transform;
import neat.geom.linear.Vector3;
import neat.system.Poolable;
import neat.system.input.PooledKeyEvent;
import neat.system.input.PooledKeyEventB;
import neat.crypt.ByteSource;
import neat.util.EmptyObjectIterator;
import neat.crypt.ObjectIterator;
import neat.crypt.ObjectList;
import neat.crypt.PacketCodec;
import neat.crypt.dump.Shadow;

/**
 * Base class for pooled interactive widgets.
 *
 * <p>Instances are populated from {@link BaseShape} definitions and feed input events into
 * subscribed listeners.</p>
 */
public abstract class NativeWidget implements Poolable, Interactive {

    /**
     * Owning actor, assigned once through {@link #setOwner(Actor)}.
     */
    protected Actor owner = null;

    private boolean enabled;
    private boolean visible;
    private Transform baseColor = null;

    /**
     * Optional color added on top of the base color.
     */
    private Transform overrideColor = null;
    /**
     * Whether input is accepted for hit-testing.
     */
    private boolean inputActive;

    /**
     * Last known pointer position.
     */
    private int pointerX;
    private int pointerY;

    /**
     * Clickable area used for hit tests.
     */
    private Bounds hitRegion = null;

    /**
     * Region before it is moved to the base position.
     */
    private Bounds scratchRegion = null;

    /**
     * Hotkeys that trigger a click; parsed from a comma-separated list.
     */
    private ObjectList hotkeys = null;

    /**
     * Registered listeners.
     */
    private ObjectList observers = null;

    private boolean observersAttached;

    /**
     * Hover state last pushed to {@link Fadeable} listeners.
     */
    private boolean observersFocused;

    /**
     * Set once populated from a spec.
     */
    private boolean ready;
    /**
     * True when the widget can receive interaction.
     */
    private boolean interactive;
    /**
     * True when the widget accepts hover input.
     */
    private boolean hoverable;
    /**
     * Pointer hovering state.
     */
    private boolean hovered;

    /**
     * Pressed state.
     */
    private boolean pressed;
    private boolean latching;
    /**
     * Time a latched press stays pressed before it is released.
     */
    private int latchDelay;
    private int latchCountdown;

    private int displayState;
    private float scale;
    private float normalScale;
    private float hoverScale;
    private float pressedScale;
    private float disabledScale;
    /** Time used to grow toward the target scale. */
    private int fadeInFrames;
    /** Time used to shrink toward the target scale. */
    private int fadeOutFrames;
    private float scaleX;
    private float animScale;
    private float scaleY;
    private boolean animating;
    private boolean loopWrapped;
    private boolean animationEnabled;
    private float animFrom;
    private float animTo;
    /**
     * Period of the pulse animation.
     */
    private int animPeriod;

    private int animTime;


    private ByteSource soundEffect = null;
    private boolean soundEnabled;
    private TooltipHandle tooltip = null;

    /**
     * Sets the owner for this widget instance; fails if one is already set.
     */
    public final void setOwner(Actor actor) {
        if (owner != null) {
            throw new RuntimeException(messages[3]);
        }
        owner = actor;
    }

    /**
     * Advances transient state and forwards timing callbacks.
     */
    @Override
    public void advance(int timeDelta) {
        countdown(timeDelta);
        advanceAnimation(timeDelta);
        onTick(timeDelta);
    }

    /**
     * Forces a non-delta refresh pass.
     */
    @Override
    public void refresh() {
        onRefresh();
    }

    /**
     * Enables or disables user interaction with the widget.
     *
     * @param isEnabled Whether the widget should accept interaction.
     */
    @Override
    public void setEnabled(boolean isEnabled) {
        if (enabled == isEnabled) return;
        enabled = isEnabled;
        refreshFlags();
    }

    /**
     * Checks whether the widget is alive and attached to an active owner.
     */
    @Override
    public boolean isActive() {
        if (!enabled) return false;
        if (owner == null) return false;
        return owner.isRunning();
    }

    /**
     * Recalculates the visual state.
     */
    @Override
    public void refreshState() {
        updateState();
    }

    /**
     * Changes whether the widget can be rendered and picked.
     *
     * @param isVisible Whether the widget should be visible.
     */
    @Override
    public void setVisible(boolean isVisible) {
        if (visible == isVisible) return;
        visible = isVisible;
        refreshFlags();
        onVisibleChanged();
    }

    /**
     * Checks whether the widget is visible and active.
     */
    @Override
    public boolean isVisible() {
        return visible && isActive();
    }

    /**
     * Replaces the base color with a new value.
     *
     * @param color New base color.
     */
    @Override
    public void setBaseColor(Vector3 color) {
        if (baseColor.equals(color)) return;
        baseColor.set(color);
        onColorChanged();
    }

    protected final void setOverrideColor(Vector3 color) {
        if (overrideColor == null) {
            overrideColor = Transform.create();
        }
        overrideColor.set(color);
    }

    protected final Vector3 getOverrideColor() {
        return overrideColor;
    }

    protected final Vector3 getBaseColor() {
        return baseColor;
    }

    /**
     * Computes the composed color from the base and any override color.
     */
    @Override
    public Transform getColor() {
        Transform result = Transform.create();
        result.set(getBaseColor());
        if (overrideColor != null) {
            result.add(overrideColor);
        }
        return result;
    }

    /**
     * Applies a {@link BaseShape} definition.
     *
     * @param spec Specification definition of the widget.
     */
    public void applySpec(BaseShape spec) {
        releaseResources();
        PooledTint profile = null;
        if (spec.ownerRef != null) {
            Shadow resolved = spec.ownerRef.resolve();
            if (!(resolved instanceof PooledTint)) {
                throw new RuntimeException(messages[0] + spec.ownerRef);
            }
            profile = (PooledTint) resolved;
        }
        if (spec.maskRef != null) {
            overrideColor = spec.maskRef.copy();
        }
        initObservers();
        loadStyle(spec, profile);
        loadSound(spec, profile);
        loadAnimation(spec, profile);
        applyLayout(spec, profile);
        loadHotkeys(spec, profile);
        loadTooltip(spec, profile);
        onStyleApplied(spec, profile);
        onSpecApplied(spec, profile);
        if (profile != null) {
            profile.delete();
            profile = null;
            spec.ownerRef.release();
        }
        setReady(true);
    }

    private void releaseResources() {
        onReset();
        releaseTooltip();
        clearHotkeys();
        releaseLayoutRegions();
        resetAnimation();
        releaseSound();
        clearObservers();
        clearReady();
        if (overrideColor != null) {
            overrideColor.delete();
            overrideColor = null;
        }
    }

    private void applyLayout(BaseShape spec, PooledTint profile) {
        releaseLayoutRegions();

        inputActive = true;

        pointerX = -1;
        pointerY = -1;

        if (spec.clipRef != null) {
            hitRegion = spec.clipRef.buildRegion();
            scratchRegion = (Bounds) hitRegion.copy();
        }
        syncRegion();
    }

    private void releaseLayoutRegions() {
        inputActive = false;

        if (hitRegion != null) {
            hitRegion.delete();
            hitRegion = null;
        }

        if (scratchRegion != null) {
            scratchRegion.delete();
            scratchRegion = null;
        }
    }

    /**
     * Updates the active clickable region of the widget.
     *
     * @param region       bounding region definition.
     */
    protected void setRegion(Bounds region) {
        if (region == null) return;
        if (hitRegion == null) {
            hitRegion = (Bounds) region.copy();
        } else {
            hitRegion.set(region);
        }
        if (scratchRegion == null) {
            scratchRegion = Bounds.create();
        }
        scratchRegion.set(region);
        syncRegion();
    }

    private void syncRegion() {
        if (scratchRegion == null) return;
        hitRegion.set(scratchRegion);
        int xPos = (int) baseColor.x.value();
        int yPos = (int) baseColor.y.value();
        hitRegion.setPosition(xPos, yPos);
        onVisibleChanged();
    }

    /**
     * Enables input processing for the widget.
     */
    @Override
    public void activate() {
        inputActive = true;
        refreshFlags();
    }

    /**
     * Disables input processing for the widget.
     */
    @Override
    public void deactivate() {
        inputActive = false;
        refreshFlags();
    }

    /**
     * Handles pointer press at the given coordinates.
     */
    @Override
    public boolean pressAt(int x, int y) {
        pointerX = x;
        pointerY = y;
        if (!inputActive) return false;
        if (hitRegion == null) return false;
        if (!isVisible()) return false;
        boolean within = hitRegion.contains(x, y);
        setHovered(within);
        onPressed(x, y);
        return within;
    }

    /**
     * Completes a pressed action at the given coordinates.
     */
    @Override
    public boolean tapAt(int x, int y) {
        pointerX = x;
        pointerY = y;
        if (!inputActive) return false;
        if (!isVisible()) return false;
        if (!interactive) return false;
        if (!hovered) return false;
        press();
        onReleased(x, y);
        return pressed;
    }

    /**
     * Handles press events that include modifier state.
     */
    @Override
    public boolean pressWithModifiers(boolean ctrl, boolean shift, int x, int y) {
        pointerX = x;
        pointerY = y;
        if (!inputActive) return false;
        if (hitRegion == null) return false;
        if (!isVisible()) return false;
        boolean within = hitRegion.contains(x, y);
        onPressedWithModifiers(ctrl, shift, x, y);
        return within;
    }

    /**
     * Handles release events that include modifier state.
     */
    @Override
    public boolean releaseWithModifiers(boolean ctrl, boolean shift, int x, int y) {
        pointerX = x;
        pointerY = y;
        if (!inputActive) return false;
        if (hitRegion == null) return false;
        if (!isVisible()) return false;
        boolean within = hitRegion.contains(x, y);
        onReleasedWithModifiers(ctrl, shift, x, y);
        return within;
    }

    /**
     * @return Last known pointer X coordinate.
     */
    @Override
    public int getPointerX() {
        return pointerX;
    }

    /**
     * @return Last known pointer Y coordinate.
     */
    @Override
    public int getPointerY() {
        return pointerY;
    }

    private void loadHotkeys(BaseShape spec, PooledTint profile) {
        clearHotkeys();
        if (spec.transformRef != null) {
            hotkeys = PacketCodec.split(spec.transformRef, ',');
        }
    }

    private void clearHotkeys() {
        if (hotkeys != null) {
            hotkeys.destroyAll();
            hotkeys.delete();
            hotkeys = null;
        }
    }

    /**
     * Matches key events against registered hotkeys and fires clicks.
     */
    @Override
    public boolean handleKey(PooledKeyEvent event) {
        if (hotkeys != null) {
            ByteSource key = null;
            if (event.keyCode == KeyEvent.VK_ENTER) {
                key = ENTER_KEY.copy();
            } else if (event.keyCode == KeyEvent.VK_ESCAPE) {
                key = ESCAPE_KEY.copy();
            } else {
                key = ByteSource.fromString(event.keyChar);
            }
            boolean matched = false;
            if (hotkeys.contains(key)) {
                // Accept mnemonic presses only when a hit region is available.
                if (hitRegion != null) {
                    // Trigger a click at the region center for key-based activation.
                    int x = (hitRegion.left + hitRegion.right) / 2;
                    int y = (hitRegion.top + hitRegion.bottom) / 2;
                    pressAt(x, y);
                    matched = tapAt(x, y);
                }
            }
            key.delete();
            key = null;
            if (matched) return true;
        }
        return onKey(event);
    }

    /**
     * Routes message events to widget hooks.
     */
    @Override
    public boolean handleMessage(PooledKeyEventB message) {
        return onMessage(message);
    }

    private void initObservers() {
        clearObservers();
        observers = ObjectList.obtain();
        observersAttached = false;
        observersFocused = false;
    }

    private void clearObservers() {
        detachObservers();
        if (observers != null) {
            observers.delete();
            observers = null;
        }
    }

    /**
     * Adds a UI listener receiving press and hover lifecycle callbacks.
     */
    public void addObserver(BodyListener listener) {
        if (observers == null) return;
        if (observers.contains(listener)) {
            throw new RuntimeException(messages[1] + listener);
        }
        observers.add(listener);

        if (observersAttached) {
            listener.attachTo(this);
        }

        if (listener instanceof Fadeable) {
            ((Fadeable) listener).setFocused(this, observersFocused);
        }
        onObserverAdded(listener);
    }

    /**
     * Removes a previously registered listener.
     */
    public void removeObserver(BodyListener listener) {
        if (observers == null) return;
        if (!observers.remove(listener)) {
            throw new RuntimeException(messages[2] + listener);
        }
    }

    /**
     * Unbinds all observers from this widget.
     */
    private void detachObservers() {
        if (observers == null) return;
        ObjectIterator i = observers.iterator();
        while (i.hasNext()) {
            BodyListener listener = (BodyListener) i.next();
            listener.unbind(this);
            listener = null;
        }
        i.delete();
        i = null;
    }

    private void syncObservers() {
        if (observers == null) return;
        if (observersFocused != hovered) {
            observersFocused = hovered;
            ObjectIterator i = observers.iterator();
            while (i.hasNext()) {
                BodyListener observer = (BodyListener) i.next();
                if (observer instanceof Fadeable) {
                    ((Fadeable) observer).setFocused(this, observersFocused);
                    observer = null;
                }
            }
            i.delete();
            i = null;
        }
        if (observersAttached != pressed) {
            observersAttached = pressed;

            ObjectIterator i = observers.iterator();
            while (i.hasNext()) {
                BodyListener observer = (BodyListener) i.next();

                if (observersAttached) {
                    observer.attachTo(this);
                } else {
                    observer.detachFrom(this);
                }
                observer = null;
            }
            i.delete();
            i = null;
        }
        onHoverChanged();
    }

    /**
     * Exposes the current listener collection for read-only traversal.
     */
    protected final ObjectIterator getObservers() {
        if (observers == null) {
            return EmptyObjectIterator.empty();
        }
        return observers.iterator();
    }

    private void loadStyle(BaseShape spec, PooledTint profile) {
        clearReady();

        interactive = false;
        hoverable = false;
        hovered = false;
        pressed = false;
        if (profile == null) {
            latching = false;
        } else {
            latching = profile.looping;
            latchDelay = profile.repeatMode;
        }

    }

    private void clearReady() {
        ready = false;
    }

    /**
     * Marks the widget as initialized and available for interaction pipelines.
     */
    public void setReady(boolean value) {
        if (ready != value) {
            ready = value;
            refreshFlags();
        }
    }

    /**
     * @return Whether the widget has been fully populated from a spec.
     */
    public boolean isReady() {
        return ready;
    }

    /**
     * Enables or disables hover processing for the widget.
     */
    public void setHoverable(boolean value) {
        if (hoverable != value) {
            hoverable = value;
            refreshFlags();
        }
    }

    /**
     * Recomputes derived interaction flags and notifies observers as needed.
     */
    private void refreshFlags() {
        if (!isVisible()) {
            hovered = false;
        }
        interactive = ready && (hoverable | hovered) && inputActive && isVisible();
        if (!interactive && pressed) {
            pressed = false;
        }
        syncObservers();
        updateState();
        updateTooltip();
    }

    private void setHovered(boolean value) {
        if (hovered != value) {
            hovered = value;
            refreshFlags();
        }
    }

    /**
     * @return true when the cursor is currently hovering the widget region.
     */
    public boolean isHovered() {
        return hovered;
    }

    /**
     * Triggers a press action and optionally starts the latching cooldown.
     */
    private void press() {
        if (!interactive) return;
        if (!pressed) {
            pressed = true;
            playSound();
            if (latching) {
                latchCountdown = latchDelay;
            }
            refreshFlags();
            if (latching && latchCountdown == 0) {
                pressed = false;
                refreshFlags();
            }
        }
    }

    /**
     * Releases a previously triggered press action.
     */
    private void release() {
        if (!interactive) return;
        if (pressed) {
            pressed = false;
            refreshFlags();
        }
    }

    /**
     * @return Whether the widget is currently in the pressed state.
     */
    public boolean isPressed() {
        return pressed;
    }

    /**
     * Enables or disables latching behavior where pressed state auto-releases after countdown.
     */
    public void setLatching(boolean value) {
        if (latching != value) {
            latching = value;
            if (value && pressed) {
                latchCountdown = latchDelay;
            }
            updateState();
        }
    }

    /**
     * Advances latching countdown and releases the widget when necessary.
     */
    private void countdown(int timeDelta) {
        if (!ready) return;
        if (pressed && latching) {
            latchCountdown -= timeDelta;
            if (latchCountdown <= 0) {
                pressed = false;
                refreshFlags();
            }
        }
    }

    final void onPackageHook() {
    }

    private void loadAnimation(BaseShape spec, PooledTint profile) {
        resetAnimation();

        displayState = STATE_NONE;
        scale = 1.0f;
        fadeInFrames = 1;
        fadeOutFrames = 1;
        if (profile == null) {
            normalScale = 1.0f;
            hoverScale = 1.0f;
            pressedScale = 1.0f;
            disabledScale = 1.0f;
        } else {
            normalScale = profile.scaleX;
            hoverScale = profile.scaleY;
            pressedScale = profile.originX;
            disabledScale = profile.originY;
            if (profile.columns >= 0) {
                fadeInFrames = profile.columns;
                fadeOutFrames = profile.columns;
            }

            if (profile.rows >= 0) {
                fadeInFrames = profile.rows;
            }

            if (profile.startFrame >= 0) {
                fadeOutFrames = profile.startFrame;
            }
        }

        scaleX = 1.0f;
        scaleY = 1.0f;
        loopWrapped = false;
        animating = false;

        if (profile == null) {
            animFrom = 1.0f;
            animTo = 1.0f;
            animPeriod = spec.offsetX;
            animationEnabled = spec.visible;
        } else {
            animFrom = profile.speedX;
            animTo = profile.speedY;
            animPeriod = spec.offsetX;
            if (animPeriod == 0) {
                animPeriod = profile.layer;
            }
            animationEnabled = spec.visible | profile.reversed;
        }
        animTime = spec.offsetY;
    }

    private void resetAnimation() {
        displayState = STATE_DISABLED;
    }

    /**
     * Resets the scaleX multiplier to 1.0.
     */
    public void resetScale() {
        setScaleX(1.0f);
    }

    /**
     * Sets the scaleX multiplier and notifies {@link #onScaleChanged()} when it changes.
     */
    public void setScaleX(float scale) {
        if (scaleX != scale) {
            scaleX = scale;
            onScaleChanged();
        }
    }

    /**
     * @return the combined scale factor
     */
    public float getCombinedScale() {
        return scaleX * scaleY;
    }

    /**
     * Sets the scaleY multiplier and notifies {@link #onScaleChanged()} when it changes.
     */
    public void setScaleY(float scale) {
        if (scaleY != scale) {
            scaleY = scale;
            onScaleChanged();
        }
    }

    /**
     * @return the scaleY multiplier
     */
    public float getScaleY() {
        return scaleY;
    }

    /**
     * Enables or disables animation processing for the widget.
     */
    public void setAnimationEnabled(boolean value) {
        if (animationEnabled == value) return;
        animationEnabled = value;
        refreshFlags();
    }

    /**
     * Advances the animation timeline by the given delta.
     */
    private void advanceAnimation(int timeDelta) {
        if (animationEnabled) {
            if (animPeriod > 0) {
                animTime = (animTime + timeDelta) % animPeriod;
                if (animating && !loopWrapped && animScale == scale) {
                    loopWrapped = true;
                    animTime -= animPeriod;
                }
            }
        }

        if (!loopWrapped) {
            if (animScale == scale) return;
            if (animScale < scale) {
                animScale += (1.0f / fadeInFrames) * timeDelta;
                if (animScale >= scale) {
                    animScale = scale;
                }
            } else {
                animScale -= (1.0f / fadeOutFrames) * timeDelta;
                if (animScale <= scale) {
                    animScale = scale;
                }
            }
        } else {
            float factor = (float) animTime / (float) animPeriod;
            if (factor < 0f) {
                factor = 0;
            }
            float k = (1.0f - (float) Math.cos((factor * Math.PI) * 2.0f)) / 2.0f;
            animScale = scale + animFrom + (k * (animTo - animFrom));
        }
        onScaleChanged();
    }

    /**
     * Calculates the visual state and scale based on current flags.
     */
    private void updateState() {
        int visualState = STATE_NONE;
        float baseScale = 1.0f;
        boolean looping = false;
        if (!ready) {
            visualState = STATE_DISABLED;
            baseScale = normalScale;
        } else if (pressed) {
            visualState = STATE_FOCUSED;
            baseScale = disabledScale;
        } else if (hovered || interactive) {
            visualState = STATE_PRESSED;
            baseScale = pressedScale;
        } else {
            looping = true;
            visualState = STATE_ENABLED;
            baseScale = hoverScale;
        }
        if (displayState != visualState) {
            displayState = visualState;
            onDisplayStateChanged();
        }

        if (scale != baseScale) {
            scale = baseScale;
        }
        if (animating != looping) {
            animating = looping;
            if (animating == false) {
                loopWrapped = false;
            }
        }
        onScaleChanged();
    }

    /**
     * @return The current visual state identifier.
     */
    protected int getDisplayState() {
        return displayState;
    }

    /**
     * @return The current composite scale factor.
     */
    protected float getCurrentScale() {
        return scaleX * animScale * scaleY;
    }

    private void loadSound(BaseShape spec, PooledTint profile) {
        releaseSound();
        if (profile == null) {
            soundEnabled = false;
            return;
        }
        if (profile.slotN != null) {
            soundEffect = profile.slotN.copy();
        }
        soundEnabled = profile.visible;
    }

    private void releaseSound() {
        if (soundEffect != null) {
            soundEffect.delete();
            soundEffect = null;
        }
    }

    /**
     * Plays any configured sound effect for the widget.
     */
    protected void playSound() {
        if (soundEffect != null && soundEnabled) {
            owner.engine.play(soundEffect);
        }
    }

    private void loadTooltip(BaseShape spec, PooledTint profile) {
        releaseTooltip();
        if (spec.shaderRef == null) return;
        tooltip = owner.getTooltips().createHandle(spec.shaderRef, this);
    }

    private void releaseTooltip() {
        if (tooltip != null) {
            tooltip.delete();
            tooltip = null;
        }
    }

    private void updateTooltip() {
        if (tooltip != null) {
            tooltip.setHoverVisible(interactive && hovered && !pressed);
            tooltip.setPressVisible(interactive && pressed);
        }
    }

    /**
     * @return the stage assigned to the owner actor
     */
    @Override
    public SceneView getStage() {
        return owner.getStage();
    }

    /**
     * Clears the tooltip reference when the handle is being released elsewhere.
     */
    public void detachTooltip(TooltipHandle which) {
        if (tooltip == which) {
            tooltip = null;
        }
    }

    // Subclass Callbacks
    protected void onStyleApplied(BaseShape spec, PooledTint profile) {
    }

    protected void onSpecApplied(BaseShape spec, PooledTint profile) {
    }

    protected void onReset() {
    }

    protected void onScaleChanged() {
    }

    protected void onDisplayStateChanged() {
    }

    protected void onColorChanged() {
        syncRegion();
    }

    protected void onVisibleChanged() {
    }


    protected void onPressed(int x, int y) {

    }

    /**
     * Subclass hook invoked when a press action completes at the given coordinates.
     */
    protected void onReleased(int x, int y) {

    }

    protected void onPressedWithModifiers(boolean ctrl, boolean shift, int x, int y) {

    }

    protected void onReleasedWithModifiers(boolean ctrl, boolean shift, int x, int y) {

    }

    protected boolean onKey(PooledKeyEvent event) {
        return false;
    }

    protected boolean onMessage(PooledKeyEventB event) {
        return false;
    }

    /**
     * Subclass hook invoked on each advance with the elapsed time.
     *
     * @param timeDelta elapsed time since the last update.
     */
    protected void onTick(int timeDelta) {

    }

    protected void onRefresh() {

    }

    protected void onObserverAdded(BodyListener listener) {
    }

    protected void onHoverChanged() {
    }

    /* Lifecycle */
    public void reuse() {
        enabled = false;
        visible = false;
        inputActive = false;
        baseColor = Transform.create();
        ready = false;
    }

    public void recycle() {
        releaseResources();

        baseColor.delete();
        baseColor = null;

        if (overrideColor != null) {
            overrideColor.delete();
            overrideColor = null;
        }
        owner.detachWidget(this);
        owner = null;
    }

    public abstract void delete();

    private static final ByteSource ENTER_KEY = ByteSource.fromString(decodeChars(decodeString("8O~:\u0006")));
    private static final ByteSource ESCAPE_KEY = ByteSource.fromString(decodeChars(decodeString("8Ri>\u00048")));

    protected static final int STATE_NONE = -1;
    protected static final int STATE_DISABLED = 0;
    protected static final int STATE_ENABLED = 1;
    protected static final int STATE_PRESSED = 2;
    protected static final int STATE_FOCUSED = 3;

    private static String[] messages = {
            decodeChars(decodeString("3N~\u007F\u0015}Vc;\u00138U*,\u0000$MoeT")),
            decodeChars(decodeString("2Cy:\u0006+Dx\u007F\u00151So>\u0010$\u0001k;\u00108E0\u007F")),
            decodeChars(decodeString("3N*,\u0001>I*0\u0016.Dx)\u0011/\u001B*")),
            decodeChars(decodeString("*Hn8\u0011)\u0001k3\u00068@n&T5@y\u007F\u00153\u0001e(\u001A8S"))
    };

    /**
     * First decoding step: flips the first char of a one-char string.
     */
    private static char[] decodeString(String input) {
        char[] operation = input.toCharArray();
        char[] chars = operation;
        int limit;
        do {
            limit = chars.length;
            if (limit >= 2) return operation;
        } while (limit == 0);
        chars[0] ^= 't';
        return operation;
    }

    /**
     * Second decoding step: XORs every char with a five-step key.
     */
    private static String decodeChars(char[] input) {
        boolean initialized = false;
        int total = input.length;
        char[] buffer = input;
        char[] snapshot = buffer;
        int size = snapshot.length;
        int index = 0;
        int passes = size <= 1 ? 0 : 1;
        if (passes != 0) {
            size = total;
            if (size > index) {
                passes = 0;
            } else {
                return new java.lang.String(buffer).intern();
            }
        }
        snapshot = buffer;
        int pos = index;
        do {
            char value = snapshot[pos];
            int mask = 0;
            switch (index % 5) {
                case 0:
                    mask = 93;
                    break;
                case 1:
                    mask = 33;
                    break;
                case 2:
                    mask = '\n';
                    break;
                case 3:
                    mask = 95;
                    break;
                default:
                    mask = 116;
            }

            snapshot[pos] = (char) (value ^ mask);
            ++index;
            size = total;
            initialized = size > index;
            snapshot = buffer;
            pos = index;
        } while (initialized);
        return new java.lang.String(buffer).intern();
    }
}
