/*
 * A pooled scene node that owns one sprite from the graphics layer and passes its active flag,
 * position, size and layer to that sprite. Setters only change cached values and raise a dirty
 * flag, and update() applies everything to the sprite in one step when that flag is set. obtain()
 * takes an instance from the static pool, sets its host and creates the sprite. reuse() allocates
 * the vectors and sprite state, and recycle() releases the sprite, the state and then the vectors.
 */
package app.scene;

import app.scene.shape.Bounds;
import app.scene.shape.Canvas;
import neat.system.ObjectPool;

public class Item extends SceneNode {
    private boolean active;
    private neat.geom.vector.Vector2 position=null;
    private neat.geom.vector.Vector2 size=null;
    private int layer;
    private neat.system.graphics.renderer.RenderObject drawable=null;
    private neat.system.graphics.renderer.SpriteState drawableState=null;
    private boolean dirty;
    /**
     * Shared by every instance; obtain() takes from it and delete() returns to it.
     */
    private static ObjectPool pool;

    static {
        pool=new ObjectPool(Item.class);
    }

    /**
     * Releases any vectors left from an earlier use before obtaining new ones, so calling it again
     * does not leak handles.
     */
    private void resetState() {
        releaseHandles();
        this.active=true;
        this.position=neat.geom.vector.Vector2.obtain();
        this.size=neat.geom.vector.Vector2.obtain();
        this.layer=1;
    }

    /**
     * The null checks let this run both before the first allocation and after a previous release.
     */
    private void releaseHandles() {
        if (this.position != null) {
            this.position.delete();
            this.position=null;
        }
        if (this.size != null) {
            this.size.delete();
            this.size=null;
        }
    }

    /**
     * Equal values return early, so no redundant redraw is scheduled.
     */
    public void setActive(final boolean active) {
        if (this.active == active) {
            return;
        }
        this.active=active;
        invalidate();
    }

    /**
     * Needs both this node's flag and the global LayerBase switch to be on.
     */
    public boolean isVisible() {
        return this.active && LayerBase.isEnabled();
    }

    /**
     * Copies into the owned vector instead of keeping the caller's reference, so the caller may
     * delete its argument afterwards, as the int overload does.
     */
    public void setPosition(final neat.geom.vector.Vector2 position) {
        if (this.position.equals(position)) {
            return;
        }
        this.position.copyFrom(position);
        markDirty();
    }

    public void setPosition(final int x, final int y) {
        final neat.geom.vector.Vector2 vector=neat.geom.vector.Vector2.obtain();
        vector.set(x, y);
        this.setPosition(vector);
        vector.delete();
    }

    /**
     * Returns the live internal vector. Changing it directly does not set the dirty flag.
     */
    public neat.geom.vector.Vector2 getPosition() {
        return this.position;
    }

    public void setSize(final int width, final int height) {
        if (this.size.x.isEqualTo(width) && this.size.y.isEqualTo(height)) {
            return;
        }
        this.size.x.set((long) width);
        this.size.y.set((long) height);
        markDirty();
    }

    /**
     * Example: left 10, right 50, top 5, bottom 25 gives a size of 40 x 20.
     */
    public void setBounds(final Bounds bounds) {
        this.setSize(bounds.right - bounds.left, bounds.bottom - bounds.top);
    }

    /**
     * Size becomes region max minus min. Unlike setSize, there is no equality check, so this
     * always marks the node dirty.
     */
    public void setRegion(final Canvas region) {
        this.size.assign((neat.geom.linear.Vector3) region.max);
        this.size.subtract(region.min);
        markDirty();
    }

    public void resetSize() {
        if (this.size.x.isZero() && this.size.y.isZero()) {
            return;
        }
        this.size.x.set(0L);
        this.size.y.set(0L);
        markDirty();
    }

    /**
     * Any fractional part of the width is truncated by the long-to-int path.
     */
    public int getWidth() {
        return (int) this.size.x.longValue();
    }

    public int getHeight() {
        return (int) this.size.y.longValue();
    }

    public neat.geom.vector.Vector2 getSize() {
        return this.size;
    }

    public void setLayer(final int layer) {
        if (this.layer == layer) {
            return;
        }
        this.layer=layer;
        markDirty();
    }

    public int getLayer() {
        return this.layer;
    }

    /**
     * Releases any previous sprite first, so the node holds at most one.
     */
    private void createDrawable() {
        releaseDrawable();
        this.drawable=LayerBase.getGraphics().createSprite(LayerBase.getDefaultSource());
        markDirty();
    }

    /**
     * Also clears the dirty flag. createDrawable sets it again, so a new sprite still receives the
     * full state.
     */
    private void releaseDrawable() {
        if (this.drawable != null) {
            LayerBase.getGraphics().getRenderer();
            this.drawable.reset();
            LayerBase.getGraphics().releaseSprite(this.drawable);
            this.drawable=null;
        }
        this.dirty=false;
    }

    /**
     * Detaches the sprite but keeps it, so it is still owned and can be released later by
     * recycle().
     */
    private void stopDrawable() {
        if (this.drawable != null) {
            this.drawable.detach();
        }
    }

    final Object getDrawable() {
        return this.drawable;
    }

    final void markDirty() {
        this.dirty=true;
    }

    /**
     * Clears the flag before checking for a sprite or visibility, so a hidden node uses up the
     * change. Integer coordinates use the int overloads and anything else uses the float ones, so
     * (3, 4.5) goes through floats.
     */
    private void applyState() {
        if (!this.dirty) {
            return;
        }
        this.dirty=false;
        if (this.drawable == null) {
            return;
        }
        if (!this.isVisible() || this.host == null) {
            this.drawable.setVisible(false);
            return;
        }
        if (this.drawable.getSurface() != this.host.getSurface()) {
            this.drawable.setSurface(this.host.getSurface());
        }
        if (this.position != null) {
            if (this.position.x.isInteger() && this.position.y.isInteger()) {
                this.drawable.setPosition((int) this.position.x.longValue(), (int) this.position.y.longValue());
            } else {
                this.drawable.setPosition(this.position.x.floatValue(), this.position.y.floatValue());
            }
        }
        // A zero size is skipped, and the sprite keeps whatever size it already had.
        if (this.size != null && !this.size.isZero()) {
            if (this.size.x.isInteger() && this.size.y.isInteger()) {
                this.drawable.setSize((int) this.size.x.longValue(), (int) this.size.y.longValue());
            } else {
                this.drawable.setSize(this.size.x.floatValue(), this.size.y.floatValue());
            }
        }
        this.drawable.applyState(this.drawableState.value());
        // The layer number is what is passed as the blend mode.
        this.drawable.setBlendMode(this.layer);
        this.drawable.setVisible(true);
    }

    public neat.system.graphics.renderer.SpriteState getDrawableState() {
        return this.drawableState;
    }

    protected void invalidate() {
        markDirty();
    }

    protected void update() {
        applyState();
    }

    protected void onAttach(final Animation animation) {
        createDrawable();
    }

    protected void onDetach(final Animation animation) {
        stopDrawable();
    }

    /**
     * The host is set before the sprite is created, so the node has a drawable before any
     * onAttach.
     */
    static Item obtain(final SceneView host) {
        final Item item=(Item) pool.obtain();
        item.setHost(host);
        item.createDrawable();
        return item;
    }

    public void delete() {
        pool.release(this);
    }

    /**
     * Runs superclass reuse first, then creates new vectors and a new sprite state. Dirty is
     * cleared so nothing is applied until a setter runs.
     */
    public void reuse() {
        super.reuse();
        resetState();
        this.dirty=false;
        this.drawableState=neat.system.graphics.renderer.SpriteState.obtain();
    }

    /**
     * Releases in reverse order of acquisition: sprite, sprite state, vectors, then the
     * superclass.
     */
    public void recycle() {
        releaseDrawable();
        if (this.drawableState != null) {
            this.drawableState.delete();
            this.drawableState=null;
        }
        releaseHandles();
        super.recycle();
    }
}
