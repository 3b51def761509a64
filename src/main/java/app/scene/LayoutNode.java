/*
 * A pooled scene node that drives one drawable, held as either a sprite (RenderObject) or a
 * renderer layer (Config). It caches region, crop, size, position, rotation, scale, factor and
 * blend mode. Setters compare against the cached value and only raise a dirty flag. update() runs
 * applyState, which works out a source rectangle and pushes the cached state to whichever drawable
 * type is held. To build that rectangle it rescales a region that was given for another surface
 * size and then applies the crop. apply(Animation) copies these values from an animation.
 * drawableOwned decides whether releasing frees the drawable or only detaches it.
 */
package app.scene;

import app.scene.shape.Bounds;
import app.scene.shape.Canvas;
import neat.crypt.ByteSource;
import neat.system.ObjectPool;
import neat.system.graphics.renderer.Config;
import neat.system.graphics.renderer.RenderObject;

public class LayoutNode extends SceneNode {
    private boolean active;
    private neat.geom.vector.Vector2 position=null;
    private Canvas region=null;
    /**
     * A value of -1 means the region is in the surface's own pixels. Positive values give the
     * width and height the region was measured against.
     */
    private int regionWidth;
    private int regionHeight;
    private int cropX;
    private int cropY;
    /**
     * cropWidth and cropHeight of -1 mean no crop; applyState needs both to be positive.
     */
    private int cropWidth;
    private int cropHeight;
    private neat.geom.vector.Vector2 size=null;
    private float rotation;
    private float scaleX;
    private float scaleY;
    private float factorX;
    private float factorY;
    private int blendMode;
    /**
     * Holds a RenderObject or a Config; every use branches on instanceof.
     */
    private Object drawable=null;
    private boolean drawableOwned;
    private boolean dirty;
    private static ObjectPool pool;

    static {
        pool=new ObjectPool(LayoutNode.class);
    }

    /**
     * Defaults are an unset region with no reference size, no crop, an identity scale, factor (1,
     * 0) and blend mode 1.
     */
    private void resetState() {
        releaseHandles();
        this.active=true;
        this.position=neat.geom.vector.Vector2.obtain();
        this.region=Canvas.obtain();
        this.regionWidth=-1;
        this.regionHeight=-1;
        this.cropX=0;
        this.cropY=0;
        this.cropWidth=-1;
        this.cropHeight=-1;
        this.size=neat.geom.vector.Vector2.obtain();
        this.rotation=0.0F;
        this.scaleX=1.0F;
        this.scaleY=1.0F;
        this.factorX=1.0F;
        this.factorY=0.0F;
        this.blendMode=1;
    }

    private void releaseHandles() {
        if (this.position != null) {
            this.position.delete();
            this.position=null;
        }
        if (this.size != null) {
            this.size.delete();
            this.size=null;
        }
        if (this.region != null) {
            this.region.delete();
            this.region=null;
        }
    }

    public void setActive(final boolean active) {
        if (this.active == active) {
            return;
        }
        this.active=active;
        invalidate();
    }

    public boolean isVisible() {
        return this.active && LayerBase.isEnabled();
    }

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

    /** Places the node at the translation of the transform. */
    public void setTransform(final neat.geom.transform.Transform transform) {
        final neat.geom.vector.Vector2 vector=neat.geom.vector.Vector2.obtain();
        vector.set(transform.x, transform.y);
        this.setPosition(vector);
        vector.delete();
    }

    public neat.geom.vector.Vector2 getPosition() {
        return this.position;
    }

    /**
     * Builds a temporary canvas and deletes it after setRegion copies it. Example: (10, 20, 30,
     * 40) gives min (10, 20) and max (40, 60).
     */
    public void setRegionBounds(final int x, final int y, final int width, final int height) {
        final Canvas canvas=Canvas.obtain();
        canvas.min.set(x, y);
        canvas.max.set(x + width, y + height);
        canvas.normalize();
        this.setRegion(canvas);
        canvas.delete();
    }

    /**
     * A stored region that is not set never counts as equal, so the first call always marks dirty.
     * The reference size goes back to -1, so the region is read in surface pixels.
     */
    public void setRegion(final Canvas region) {
        if (this.region.isSet() && this.region.equals(region)) {
            return;
        }
        this.region.set(region);
        this.regionWidth=-1;
        this.regionHeight=-1;
        markDirty();
    }

    /**
     * Example: a region given for 200 x 100, drawn on a 400 x 200 surface, is doubled on both axes
     * in applyState.
     */
    public void setRegionWithSize(final Canvas region, final int regionWidth, final int regionHeight) {
        if (this.region.isSet() && this.region.equals(region) && this.regionWidth == regionWidth && this.regionHeight == regionHeight) {
            return;
        }
        this.region.set(region);
        this.regionWidth=regionWidth;
        this.regionHeight=regionHeight;
        markDirty();
    }

    public void clearRegion() {
        if (!this.region.isSet()) {
            return;
        }
        this.region.clear();
        this.regionWidth=-1;
        this.regionHeight=-1;
        markDirty();
    }

    public Canvas getRegion() {
        return this.region;
    }

    /**
     * Converts the edges to origin plus extent. Example: left 5, top 5, right 55, bottom 55 gives
     * a crop of (5, 5, 50, 50).
     */
    public void setCropRect(final Bounds bounds) {
        this.setCrop(bounds.left, bounds.top, bounds.right - bounds.left, bounds.bottom - bounds.top);
    }

    public void setCrop(final int cropX, final int cropY, final int cropWidth, final int cropHeight) {
        if (this.cropX == cropX && this.cropY == cropY && this.cropWidth == cropWidth && this.cropHeight == cropHeight) {
            return;
        }
        this.cropX=cropX;
        this.cropY=cropY;
        this.cropWidth=cropWidth;
        this.cropHeight=cropHeight;
        markDirty();
    }

    /**
     * Any non-positive width or height already counts as cleared, matching applyState, which
     * ignores such a crop.
     */
    public void clearCrop() {
        if (this.cropX == 0 && this.cropY == 0 && this.cropWidth <= 0 && this.cropHeight <= 0) {
            return;
        }
        this.cropX=0;
        this.cropY=0;
        this.cropWidth=-1;
        this.cropHeight=-1;
        markDirty();
    }

    public int getCropX() {
        return this.cropX;
    }

    public int getCropY() {
        return this.cropY;
    }

    public int getCropWidth() {
        return this.cropWidth;
    }

    public int getCropHeight() {
        return this.cropHeight;
    }

    public void setSize(final int width, final int height) {
        if (this.size.x.isEqualTo(width) && this.size.y.isEqualTo(height)) {
            return;
        }
        this.size.x.set((long) width);
        this.size.y.set((long) height);
        markDirty();
    }

    public void setSizeRect(final Bounds bounds) {
        this.setSize(bounds.right - bounds.left, bounds.bottom - bounds.top);
    }

    /**
     * Size is region max minus min, with no equality check, so this always marks dirty.
     */
    public void setSizeRegion(final Canvas region) {
        this.size.assign((neat.geom.linear.Vector3) region.max);
        this.size.subtract(region.min);
        markDirty();
    }

    public void clearSize() {
        if (this.size.x.isZero() && this.size.y.isZero()) {
            return;
        }
        this.size.x.set(0L);
        this.size.y.set(0L);
        markDirty();
    }

    public int getWidth() {
        return (int) this.size.x.longValue();
    }

    public int getHeight() {
        return (int) this.size.y.longValue();
    }

    public neat.geom.vector.Vector2 getSize() {
        return this.size;
    }

    public void setRotation(final float rotation) {
        if (this.rotation == rotation) {
            return;
        }
        this.rotation=rotation;
        markDirty();
    }

    public float getRotation() {
        return this.rotation;
    }

    public void setScale(final float scaleX, final float scaleY) {
        if (this.scaleX == scaleX && this.scaleY == scaleY) {
            return;
        }
        this.scaleX=scaleX;
        this.scaleY=scaleY;
        markDirty();
    }

    public void setFactor(final float factorX, final float factorY) {
        if (this.factorX == factorX && this.factorY == factorY) {
            return;
        }
        this.factorX=factorX;
        this.factorY=factorY;
        markDirty();
    }

    public float getFactorX() {
        return this.factorX;
    }

    public float getFactorY() {
        return this.factorY;
    }

    /**
     * The region comes from the animation's own region if both its sides are positive. Otherwise
     * it spans the whole animation size from (0, 0), and otherwise it is cleared. Example: width
     * 64, height 32 and no region give region (0, 0)-(64, 32) and size 64 x 32. A crop is taken
     * only when both its sides are positive.
     */
    public void apply(final Animation animation) {
        if (animation.getRegionWidth() > 0 && animation.getRegionHeight() > 0) {
            this.setRegionBounds(animation.getRegionX(), animation.getRegionY(), animation.getRegionWidth(), animation.getRegionHeight());
        } else if (animation.getWidth() > 0 && animation.getHeight() > 0) {
            this.setRegionBounds(0, 0, animation.getWidth(), animation.getHeight());
        } else {
            this.clearRegion();
        }
        if (animation.getCropWidth() > 0 && animation.getCropHeight() > 0) {
            this.setCrop(animation.getCropX(), animation.getCropY(), animation.getCropWidth(), animation.getCropHeight());
        } else {
            this.clearCrop();
        }
        if (animation.getWidth() > 0 && animation.getHeight() > 0) {
            this.setSize(animation.getWidth(), animation.getHeight());
        } else {
            this.clearSize();
        }
        this.setBlendMode(animation.getBlendMode());
        this.setFactor(animation.getFactorX(), animation.getFactorY());
    }

    public void setBlendMode(final int blendMode) {
        if (this.blendMode == blendMode) {
            return;
        }
        this.blendMode=blendMode;
        markDirty();
    }

    public int getBlendMode() {
        return this.blendMode;
    }

    /**
     * Creates a sprite from the default source and marks it as owned, so releaseDrawable will free
     * it.
     */
    private void createDrawable() {
        releaseDrawable();
        this.drawable=LayerBase.getGraphics().createSprite(LayerBase.getDefaultSource());
        this.drawableOwned=true;
        markDirty();
    }

    /**
     * Asks the renderer for a new layer and fails with a RuntimeException if none comes back. The
     * layer is made active before it is stored as the drawable.
     */
    private void createRendererDrawable() {
        releaseDrawable();
        final Config config=LayerBase.getGraphics().getRenderer().createLayer();
        if (config == null) {
            throw new RuntimeException("no layer");
        }
        config.setActive(true);
        this.drawable=config;
        this.drawableOwned=true;
        markDirty();
    }

    /**
     * Binds a layer to the byte source, then wraps it in a sprite. The sprite, not the layer,
     * becomes the drawable. A failed bind throws with the source in the message.
     */
    public void attachDrawable(final ByteSource drawable) {
        releaseDrawable();
        final Config config=LayerBase.getGraphics().bindLayer(drawable);
        if (config == null) {
            throw new RuntimeException("no layer " + drawable);
        }
        config.setActive(true);
        this.drawable=LayerBase.getGraphics().createSprite(config);
        this.drawableOwned=true;
        markDirty();
    }

    /**
     * Creates a sprite only when the node has a host and no drawable yet, so repeated attaches
     * keep the same one.
     */
    private void ensureDrawable() {
        if (this.host == null) {
            return;
        }
        if (this.drawable != null) {
            return;
        }
        this.createDrawable();
    }

    /**
     * An owned sprite goes back to the graphics layer. An owned layer is detached and then removed
     * from the renderer. A drawable that is not owned is only detached. In every case the
     * reference is dropped and the dirty flag cleared.
     */
    private void releaseDrawable() {
        if (this.drawableOwned) {
            final neat.system.graphics.renderer.SceneRenderer renderer=LayerBase.getGraphics().getRenderer();
            if (this.drawable instanceof RenderObject) {
                LayerBase.getGraphics().releaseSprite((RenderObject) this.drawable);
            } else if (this.drawable instanceof Config) {
                this.detachDrawable();
                renderer.removeLayer((Config) this.drawable);
            }
        } else {
            this.detachDrawable();
        }
        this.drawable=null;
        this.dirty=false;
    }

    /**
     * Null or any other type is ignored.
     */
    private void detachDrawable() {
        if (this.drawable instanceof RenderObject) {
            ((RenderObject) this.drawable).detach();
        } else if (this.drawable instanceof Config) {
            ((Config) this.drawable).detach();
        }
    }

    final Object getDrawable() {
        return this.drawable;
    }

    final void markDirty() {
        this.dirty=true;
    }

    /**
     * Only runs when a setter has marked the node dirty. The flag is cleared first, so an early
     * return still uses up the change.
     */
    private void applyState() {
        if (!this.dirty) {
            return;
        }
        this.dirty=false;
        // No host means no surface. Otherwise the source's image is used if there is a source,
        // else the host's surface. A missing surface gives sizes of -1, which turns off rescaling.
        final neat.system.graphics.renderer.Surface surface=(this.host != null) ? (getSource() != null ? getSource().getImage() : this.host.getSurface()) : null;
        final int surfaceW=(surface != null) ? surface.getWidth() : -1;
        final int surfaceH=(surface != null) ? surface.getHeight() : -1;
        // The region was given for another surface size and has to be rescaled.
        final boolean scaleRegion=this.regionWidth > 0 && this.regionHeight > 0 && surfaceW > 0 && surfaceH > 0 && (this.regionWidth != surfaceW || this.regionHeight != surfaceH);
        // The float rectangle is used only when a region corner is fractional or the region must
        // be rescaled. Whole-pixel regions that need no rescaling go through the integer rectangle
        // below.
        boolean hasRegion=false;
        float srcX=-1.0f;
        float srcY=-1.0f;
        float srcW=0.0f;
        float srcH=0.0f;
        if (this.region.isSet()) {
            final boolean integerRegion=this.region.min.x.isInteger() && this.region.min.y.isInteger() && this.region.max.x.isInteger() && this.region.max.y.isInteger();
            if (!integerRegion || scaleRegion) {
                hasRegion=true;
                srcX=this.region.min.x.floatValue();
                srcY=this.region.min.y.floatValue();
                srcW=this.region.max.x.floatValue() - srcX;
                srcH=this.region.max.y.floatValue() - srcY;
                if (scaleRegion) {
                    // Example: region (10, 20)-(60, 70) measured at 200 x 100 on a 400 x 200
                    // surface scales by 2 and 2, giving a source of (20, 40, 100, 100).
                    final float scaleX=surfaceW/(float) this.regionWidth;
                    final float scaleY=surfaceH/(float) this.regionHeight;
                    srcX*=scaleX;
                    srcY*=scaleY;
                    srcW*=scaleX;
                    srcH*=scaleY;
                }
            }
        }
        // An origin of -1 and a size of 0 stand for no rectangle. Later steps test the width and
        // height for this.
        int logicalX=-1;
        int logicalY=-1;
        int logicalW=0;
        int logicalH=0;
        if (this.region.isSet()) {
            logicalX=(int) this.region.min.x.longValue();
            logicalY=(int) this.region.min.y.longValue();
            final neat.geom.vector.Vector2 sizeVec=neat.geom.vector.Vector2.obtain();
            sizeVec.assign((neat.geom.linear.Vector3) this.region.max);
            sizeVec.subtract(this.region.min);
            logicalW=(int) sizeVec.x.longValue();
            logicalH=(int) sizeVec.y.longValue();
            sizeVec.delete();
            if (scaleRegion) {
                // Multiplies before dividing to keep integer precision. With the same example, 10
                // * 400 / 200 gives 20.
                logicalX=logicalX*surfaceW/this.regionWidth;
                logicalY=logicalY*surfaceH/this.regionHeight;
                logicalW=logicalW*surfaceW/this.regionWidth;
                logicalH=logicalH*surfaceH/this.regionHeight;
            }
        }
        // Inside a region, the crop origin shifts the rectangle and the crop's far edge clips it.
        // Example: logical (20, 40, 100, 100) with crop (5, 5, 50, 50) gives x 25 and y 45. Width
        // becomes 55 - 25 = 30 and height 55 - 45 = 10. Without a region, the crop itself becomes
        // the rectangle.
        if (this.cropWidth > 0 && this.cropHeight > 0) {
            if (logicalW > 0 && logicalH > 0) {
                final int cropRight=this.cropX + this.cropWidth;
                final int cropBottom=this.cropY + this.cropHeight;
                logicalX+=this.cropX;
                logicalY+=this.cropY;
                if (logicalX + logicalW > cropRight) {
                    logicalW=cropRight - logicalX;
                }
                if (logicalY + logicalH > cropBottom) {
                    logicalH=cropBottom - logicalY;
                }
            } else {
                logicalX=this.cropX;
                logicalY=this.cropY;
                logicalW=this.cropWidth;
                logicalH=this.cropHeight;
            }
            // Applies the same shift and clip to the float rectangle when one is in use.
            if (hasRegion && srcW > 0.0f && srcH > 0.0f) {
                final float cropLeft=(float) this.cropX;
                final float cropTop=(float) this.cropY;
                final float cropRight2=cropLeft + this.cropWidth;
                final float cropBottom2=cropTop + this.cropHeight;
                srcX+=cropLeft;
                srcY+=cropTop;
                if (srcX + srcW > cropRight2) {
                    srcW=cropRight2 - srcX;
                }
                if (srcY + srcH > cropBottom2) {
                    srcH=cropBottom2 - srcY;
                }
            }
        }
        // A hidden or unhosted sprite is hidden and the method returns before any other state is
        // pushed. The float source rectangle takes precedence over the integer one.
        if (this.drawable instanceof RenderObject) {
            final RenderObject drawableRef=(RenderObject) this.drawable;
            if (!this.isVisible() || this.host == null) {
                drawableRef.setVisible(false);
                return;
            }
            if (drawableRef.getSurface() != surface) {
                drawableRef.setSurface(surface);
            }
            if (this.position != null) {
                if (this.position.x.isInteger() && this.position.y.isInteger()) {
                    drawableRef.setPosition((int) this.position.x.longValue(), (int) this.position.y.longValue());
                } else {
                    drawableRef.setPosition(this.position.x.floatValue(), this.position.y.floatValue());
                }
            }
            if (hasRegion) {
                drawableRef.setSourceRect(srcX, srcY, srcW, srcH);
            } else if (logicalW > 0 && logicalH > 0) {
                drawableRef.setSourceRect(logicalX, logicalY, logicalW, logicalH);
            }
            // A zero size is skipped, and the sprite keeps its own size.
            if (this.size != null && !this.size.isZero()) {
                if (this.size.x.isInteger() && this.size.y.isInteger()) {
                    drawableRef.setSize((int) this.size.x.longValue(), (int) this.size.y.longValue());
                } else {
                    drawableRef.setSize(this.size.x.floatValue(), this.size.y.floatValue());
                }
            }
            drawableRef.setFactor(this.factorX, this.factorY);
            drawableRef.setTransform(this.rotation, this.scaleX, this.scaleY);
            drawableRef.setBlendMode(this.blendMode);
            drawableRef.setVisible(true);
        } else if (this.drawable instanceof Config) {
            // Layers take truncated integer bounds from position and size, and only the integer
            // source rectangle. Rotation and scale are not passed.
            final Config drawableRef2=(Config) this.drawable;
            if (!this.isVisible() || this.host == null) {
                drawableRef2.setVisible(false);
                return;
            }
            if (drawableRef2.getSurface() != surface) {
                drawableRef2.setSurface(surface);
            }
            if (this.position != null && this.size != null) {
                drawableRef2.setBounds((int) this.position.x.longValue(), (int) this.position.y.longValue(), (int) this.size.x.longValue(), (int) this.size.y.longValue());
            }
            if (logicalW > 0 && logicalH > 0) {
                drawableRef2.setSourceRect(logicalX, logicalY, logicalW, logicalH);
            }
            drawableRef2.setFactor(this.factorX, this.factorY);
            drawableRef2.setBlendMode(this.blendMode);
            drawableRef2.setVisible(true);
        }
    }

    public void invalidate() {
        markDirty();
    }

    protected void update() {
        applyState();
    }

    /**
     * Creates a sprite only if none exists; onDetach detaches the drawable without releasing it.
     */
    protected void onAttach(final Animation animation) {
        this.ensureDrawable();
    }

    protected void onDetach(final Animation animation) {
        this.detachDrawable();
    }

    /**
     * Creates a sprite straight away, so a node from the pool always starts with an owned
     * drawable.
     */
    static LayoutNode obtain(final SceneView host) {
        final LayoutNode item=(LayoutNode) pool.obtain();
        item.setHost(host);
        item.createDrawable();
        return item;
    }

    public void delete() {
        pool.release(this);
    }

    /**
     * Clears ownership after the superclass reuse and the state reset.
     */
    public void reuse() {
        super.reuse();
        this.resetState();
        this.drawableOwned=false;
        this.dirty=false;
    }

    /**
     * Releases the drawable while its ownership flag is still valid, then returns the pooled
     * vectors and canvas.
     */
    public void recycle() {
        this.releaseDrawable();
        this.releaseHandles();
        super.recycle();
    }
}
