package app.scene;

import app.config.Config;
import app.config.ItemSpec;
import app.config.StateSpec;
import app.scene.shape.Bounds;
import app.scene.shape.Canvas;
import app.core.scene.Clip;
import app.scene.render.Handle;
import app.scene.render.HandleListener;
import app.scene.render.ItemLink;
import app.scene.render.LayerGroup;
import app.scene.render.LinkListener;
import app.scene.render.MaskBuffer;
import app.core.scene.Prism;
import app.scene.render.SceneItem;
import app.scene.render.Sortable;
import app.graphics.shape.BoundsShape;
import neat.crypt.PacketCodec;
import neat.crypt.ByteSource;
import neat.crypt.ObjectIterator;
import neat.crypt.ObjectList;
import neat.crypt.ObjectMap;
import neat.geom.Fixed;
import neat.geom.Matrix4;
import neat.geom.Point;
import neat.geom.linear.Placement;
import neat.geom.transform.Transform;
import neat.geom.linear.Vector3;
import neat.geom.paint.Paint;
import neat.geom.paint.PaintBase;
import neat.geom.paint.PaintFilter;
import neat.geom.paint.PaintState;
import neat.system.Poolable;

/**
 * Базовый слой в сцене
 */
public abstract class LayerBase implements Poolable, Sortable, LinkListener, HandleListener {
    public static final long MAX_SCALE = 999999999999999L;

    protected SceneView host = null;
    protected final void setHost(SceneView host) {
        this.host = host;
    }
    public final SceneView getHost() {
        return host;
    }

    /**
     * The base scene the scenes draw through (its renderer and its overlays)
     */
    private static app.scene2.SceneView graphics = null;
    static void setGraphics(app.scene2.SceneView scene) {
        graphics = scene;
    }
    public static app.scene2.SceneView getGraphics() {
        return graphics;
    }
    /**
     * @return the renderer layer the scene's low-level sprites are drawn in
     */
    public static neat.system.graphics.renderer.RenderLayer getDefaultSource() {
        return graphics.getRenderer().getBackLayer();
    }
    /**
     * @return true while the layers can be drawn: the base scene is bound to the running engine
     */
    public static boolean isEnabled() {
        return graphics != null && graphics.hasEngine();
    }
    ///////////////////////////////////////////////////////////////////////////
    // Устройство

    protected ByteSource device = null;
    final void setDevice(ByteSource device) {
        if (this.device != null) {
            throw new RuntimeException(messages[10]);
        }
        if (device == null) {
            throw new RuntimeException(messages[9]);
        }
        this.device = device.retain();
    }
    public final ByteSource getDevice() {
        return device;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Видимость

    private boolean visible;

    private boolean enabled;
    public void setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
        updateVisible();
    }

    public void setVisible(boolean enabled) {
        setEnabled(enabled);
    }

    public boolean isVisible() {
        return visible;
    }

    final void updateVisible() {
        boolean visible = (enabled && host.isActive());
        if (this.visible == visible) {
            return;
        }
        this.visible = visible;
        refresh();
    }

    public final void refresh() {
        invalidateAll();
        flushPending();
        markDirty();
        syncStates();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Исходное описание слоя

    protected ItemSpec source = null;

    public final void setSource(ItemSpec source) {
        releaseSource();

        if (source == null) {
            return;
        }

        this.source = source;

        applySource();
        attach();
        initLayer();
        onAttach();
        onCreate();
    }

    private void releaseSource() {
        onDestroy();
        onDetach();

        releaseRender();
        releaseLayer();
        detach();
        releaseTransforms();
        if (source != null) {
            source.delete();
            source = null;
        }
    }

    protected final ByteSource getActiveDevice() {
        if (source == null) {
            return device;
        }
        return source.getDevice();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Трансформация

    private Prism prism = null;
    private Fixed position = null;
    private Fixed scaleX = null;
    private Fixed scaleY = null;
    private boolean autoFlip;
    private Fixed offset = null;

    private void applySource() {
        releaseTransforms();

        prism = Prism.obtain();

        if (source == null) {
            return;
        }

        Prism tmp = null;
        if (source.prism != null) {
            tmp = source.prism.retain();
        } else {
            tmp = Prism.obtain();
            tmp.reset();
        }
        setTransform(tmp.start);
        applyState(tmp);
        tmp.delete();
        tmp = null;

        if (source.angle != null) {
            position = source.angle.copy();
        } else {
            position = Fixed.zero();
        }

        if (source.scaleX != null) {
            scaleX = source.scaleX.copy();
        } else {
            scaleX = Fixed.of(1);
        }
        if (source.flipX) {
            scaleX.negate();
        }
        if (source.scaleY != null) {
            scaleY = source.scaleY.copy();
        } else {
            scaleY = Fixed.of(1);
        }
        if (source.flipY) {
            scaleY.negate();
        }

        autoFlip = source.autoFlip;
        if (autoFlip) {
            if (source.angleOffset != null) {
                offset = source.angleOffset.copy();
            }
        }

        updateTransformState();
        updateSceneScale();
        updateSceneOffsets();
    }
    private void releaseTransforms() {
        if (prism != null) {
            prism.delete();
            prism = null;
        }
        if (position != null) {
            position.delete();
            position = null;
        }
        if (scaleX != null) {
            scaleX.delete();
            scaleX = null;
        }
        if (scaleY != null) {
            scaleY.delete();
            scaleY = null;
        }
        if (offset != null) {
            offset.delete();
            offset = null;
        }
    }

    public final void setTransform(Vector3 t) {
        prism.setOrigin(t);
        updateTransformState();
    }

    public final Vector3 getTransform() {
        return prism.getOrigin();
    }

    public final int getLeft() {
        return (int)prism.anchor.x.toLong();
    }

    public final int getTop() {
        return (int)prism.anchor.y.toLong();
    }

    public final int getX() {
        return getLeft();
    }

    public final int getY() {
        return getTop();
    }

    public final int getRight() {
        return (int)prism.anchor.z.toLong();
    }

    public final void applyState(Prism prism) {
        this.prism.set(prism);
        updateTransformState();
        updateSceneScale();
    }

    public final void setBounds(Bounds bounds) {
        prism.start.x.set(prism.anchor.x).add((long) bounds.left);
        prism.start.y.set(prism.anchor.y).add((long) bounds.top);

        prism.end.x.set(prism.anchor.x).add((long) bounds.right);
        prism.end.y.set(prism.anchor.y).add((long) bounds.bottom);

        prism.update();
        updateSceneScale();

        setLayerBounds(bounds);
    }

    public final void moveBy(int dx, int dy) {
        prism.start.set(prism.anchor);

        prism.start.x.subtract((long) (dx / 2));
        prism.start.y.subtract((long) (dy / 2));

        prism.end.x.set(prism.start.x).add((long) dx);
        prism.end.y.set(prism.start.y).add((long) dy);

        prism.update();
        updateSceneScale();

        resizeLayer(dx, dy);
    }

    public final void resizeTo(int w, int h) {
        prism.start.set(prism.anchor);

        prism.end.x.set(prism.start.x).add((long) w);
        prism.end.y.set(prism.start.y).add((long) h);

        prism.update();
        updateSceneScale();

        setLayerRect(w, h);
    }

    public final void applyTransform(Vector3 t) {
        prism.applyTransform(t);
        updateSceneScale();
    }

    public final Prism getState() {
        return prism;
    }

    public final void setPosition(Point position) {
        if (this.position.equals(position)) {
            return;
        }
        this.position.assign(position);
        updateSceneOffsets();
        if (autoFlip) {
            int turn = (int)this.position.toLong();
            if (offset != null) {
                turn += (int)offset.toLong();
            }
            // Сектор поворота со сдвигом на 45 градусов
            int shifted = turn + 45;
            if (shifted < 0) {
                shifted = -shifted;
            }
            int sector = shifted % 360;
            if (turn + 45 < 0) {
                sector = (360 - sector) % 360;
            }

            if (sector < 90) {
                setFlip(false, false);
            } else if (sector < 180) {
                setFlip(true, false);
            } else if (sector < 270) {
                setFlip(true, true);
            } else {
                setFlip(false, true);
            }
        }
    }
    public final void setAngle(long angle) {
        Fixed angleTinderize = Fixed.ofRaw(angle);
        setPosition(angleTinderize);
        angleTinderize.delete();
    }
    public final void setAngle(Fixed angle) {
        setRotation(angle);
    }
    public final Point getPosition() {
        return position;
    }
    public final Point getAngle() {
        return getPosition();
    }
    public final void setRotation(Point angle) {
        setPosition(angle);
    }
    /**
     * Moves the layer: its anchor goes to the translation of position
     */
    public final void setPosition(Vector3 position) {
        setTransform(position);
    }
    public final void applyState(Vector3 pose) {
        setTransform(pose);
    }
    /** Places the layer at the pose: its position and angle (an effect of a board step). */
    public final void setMatrix(Vector3 pose) {
        setTransform(pose);
    }
    /** Shows the layer as it stands at time (seconds) of its own clock; a layer without frames has nothing to change. */
    public void setTime(Fixed time) {
    }
    /** Draws the layer masked or not as the style (a flag, "true" or "false") says; refresh redraws it now. */
    public final void applyStyle(ByteSource style, boolean refresh) {
        masked = PacketCodec.parseBoolean(style, masked);
        if (refresh) {
            refresh();
        }
    }
    public final void setGeometry(Prism prism) {
        applyState(prism);
    }
    /** Resizes the layer; a negative size (an effect's range left unset) keeps the size it has. */
    public final void setBounds(int width, int height) {
        if (width >= 0 && height >= 0) resizeTo(width, height);
    }
    public final void setScaleAndRotation(Point scaleX, Point scaleY) {
        setScale(scaleX, scaleY);
    }
    protected final boolean isRotated() {
        return (!position.isZero()
                || !scaleX.equalsValue(1L)
                || !scaleY.equalsValue(1L));
    }
    /**
     * @return в градусах
     */
    protected final float getRotation() {
        if (position.isZero()) {
            return 0.0f;
        }
        Fixed result = Fixed.zero();
        result.set(position);
        result.mod(360L);
        float r = result.toFloat();
        result.delete();
        return r;
    }
    public final void setScale(Point scaleX, Point scaleY) {
        if (this.scaleX.equals(scaleX) && this.scaleY.equals(scaleY)) {
            return;
        }
        this.scaleX.assign(scaleX);
        this.scaleY.assign(scaleY);
        updateSceneOffsets();
    }
    public final void setScaleRaw(long x, long y) {
        Fixed scaleX = Fixed.ofRaw(x);
        Fixed scaleY = Fixed.ofRaw(y);
        setScale(scaleX, scaleY);
        scaleX.delete();
        scaleY.delete();
    }
    public final void setFlip(boolean x, boolean y) {
        boolean changed = false;
        if (scaleX.isNegative() ^ x) {
            scaleX.negate();
            changed = true;
        }
        if (scaleY.isNegative() ^ y) {
            scaleY.negate();
            changed = true;
        }
        if (changed) {
            updateSceneOffsets();
        }
    }
    protected final float getScaleX() {
        return scaleX.toFloat();
    }
    protected final float getScaleY() {
        return scaleY.toFloat();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Привязка к сцене

    private boolean registered;

    private void attach() {
        detach();

        duration = 0L;
        if (source != null) {
            duration = source.duration;
            if (duration > 0L) {
                // Домножать на десять, пока значение не превысит MAX_SCALE
                for (; ; ) {
                    long r = duration * 10L;
                    if (r > MAX_SCALE) {
                        break;
                    } else {
                        duration = r;
                    }
                }
            }

            levelIndex = source.level;
            order = source.order;
        }

        host.registerLayer(this);

        registered = true;
    }

    private void detach() {
        if (registered) {
            registered = false;

            host.unregisterLayer(this);

            if (attachment != null) {
                attachment.delete();
                attachment = null;
            }
        }
    }

    private ItemLink attachment = null;
    final void attachTo(ItemLink attachment) {
        if (this.attachment != null) {
            throw new RuntimeException(messages[3]
                    + this
                    + messages[0]
                    + getActiveDevice());
        }
        this.attachment = attachment;
    }
    final void detachFrom() {
        if (attachment == null) {
            throw new RuntimeException(messages[4]
                    + this
                    + messages[0]
                    + getActiveDevice());
        }
        attachment.delete();
        attachment = null;
    }

    /**
     * @return предыдущий слой в цепи или null
     */
    protected final LayerBase getPrevious() {
        ItemLink link = attachment;
        for (; ;) {
            link = link.previous();
            if (link == null) {
                return null;
            }
            SceneItem item = link.getItem();
            if (item instanceof LayerBase) {
                return (LayerBase)item;
            }
        }
    }

    /**
     * @return следующий слой в цепи или null
     */
    protected final LayerBase getNext() {
        ItemLink link = attachment;
        for (; ;) {
            link = link.next();
            if (link == null) {
                return null;
            }
            SceneItem item = link.getItem();
            if (item instanceof LayerBase) {
                return (LayerBase)item;
            }
        }
    }

    protected final void notifyChanged() {
        if (attachment != null) {
            attachment.invalidate();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Уровни

    protected final int getLevel() {
        return levelIndex;
    }

    public void setOrder(int order) {
        if (this.order != order) {
            this.order = order;
            notifyChanged();
        }
    }
    protected final int getOrderValue() {
        return order;
    }

    public int compareLayer(Sortable other) {
        if (other instanceof LayerBase) {
            LayerBase layerOther = (LayerBase)other;
            return host.compareLayers(this, layerOther);
        } else {
            return 0;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Дополнительные данные

    private long duration;
    private int levelIndex;
    private int order;

    public long getDuration() {
        return duration;
    }
    public void onAttachChanged(ItemLink next) {
        refreshOnAttach();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Хэндлы

    private ObjectList handles = null;
    private void resetHandles() {
        clearHandles();
        handles = ObjectList.obtain();
    }
    private void clearHandles() {
        if (handles != null) {
            handles.clear();
            handles.delete();
            handles = null;
        }
    }
    public final Handle newHandle() {
        Handle handle = Handle.obtain(this);
        handles.add(handle);
        return handle;
    }
    public void validateHandle(Handle handle) {
        if (!handles.remove(handle)) {
            throw new RuntimeException(messages[2]
                    + handle
                    + messages[0]
                    + getActiveDevice());
        }
    }
    public void onHandleChanged(Handle handle, HandleListener from) {}

    ///////////////////////////////////////////////////////////////////////////
    // Pending state

    private boolean pendingValid;
    private Handle pendingHandle = null;
    private Handle pendingHandle2 = null;

    private void resetPending() {
        releasePending();
        pendingValid = false;
        pendingHandle = newHandle();
        pendingHandle2 = newHandle();
    }
    private void releasePending() {
        pendingValid = false;
        if (pendingHandle != null) {
            pendingHandle.delete();
            pendingHandle = null;
        }
        if (pendingHandle2 != null) {
            pendingHandle2.delete();
            pendingHandle2 = null;
        }
    }

    private void flushPending() {
        if (pendingValid) {
            pendingValid = false;
            pendingHandle.clear();
            pendingHandle2.clear();
        }
    }
    private void collectPending() {
        if (pendingValid) {
            return;
        }

        Bounds output = getCachedBounds();

        LayerBase previous = this;
        for (; ;) {
            previous = previous.getPrevious();
            if (previous == null) {
                break;
            }
            if (output.intersects(previous.getCachedBounds())) {
                pendingHandle.link(previous.pendingHandle2);
            }
        }

        LayerBase next = this;
        for (; ;) {
            next = next.getNext();
            if (next == null) {
                break;
            }
            if (output.intersects(next.getCachedBounds())) {
                pendingHandle2.link(next.pendingHandle);
            }
        }

        pendingValid = true;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Источник загрузки

    protected boolean masked;

    private Config config = null;

    private Bounds scratchBounds = null;
    private Bounds scratchBounds2 = null;
    private Transform transformCache = null;
    private ObjectMap clipCache = null;

    private void initLayer() {
        releaseLayer();

        if (source == null) {
            return;
        }

        if (source.configKey == null) {
            return;
        }

        if (source.maskFlag != null) {
            masked = PacketCodec.parseBoolean(source.maskFlag, false);

            config = (Config)host.findConfig(source.configKey, masked ? 2 : 1);
            if (config == null) {
                config = (Config)host.findConfig(source.configKey, 0);
                if (config == null) {
                    return;
                }
            }
        } else {
            config = (Config)host.findConfig(source.configKey, 0);
            if (config == null) {
                return;
            }

            masked = config.masked;

            if (!masked) {
                if (config.inheritMask) {
                    masked = host.defaultMasked();
                }
            }
        }

        initBounds();

        renderBounds = Bounds.obtain();
        needsRefresh = true;

        blended = config.blended;

        scratchBounds = Bounds.obtain();
        scratchBounds2 = Bounds.obtain();
        transformCache = Transform.obtain();
        clipCache = ObjectMap.obtain();

        prepared = true;

        initScratchState();

        onLayerInit();
    }
    private void releaseLayer() {
        releaseScratchState();

        onLayerRelease();

        if (renderBounds != null) {
            renderBounds.delete();
            renderBounds = null;
        }
        needsRefresh = false;

        releaseBounds();
        if (batchBuffer != null) {
            batchBuffer.delete();
            batchBuffer = null;
        }
        if (canvas != null) {
            canvas.delete();
            canvas = null;
        }
        if (blend != null) {
            blend.delete();
            blend = null;
        }

        if (scratchBounds != null) {
            scratchBounds.delete();
            scratchBounds = null;
        }
        if (scratchBounds2 != null) {
            scratchBounds2.delete();
            scratchBounds2 = null;
        }
        if (transformCache != null) {
            transformCache.delete();
            transformCache = null;
        }
        if (clipCache != null) {
            clipCache.clear();
            clipCache.delete();
            clipCache = null;
        }

        config = null;
        prepared = false;
    }
    public final boolean isNotMasked() {
        return !masked;
    }
    public final boolean isAttached() {
        return masked;
    }
    public final Animation findLayer(ByteSource name) {
        if (!prepared) {
            throw new RuntimeException(messages[8]
                    + messages[0]
                    + getActiveDevice());
        }

        if (name == null) {
            return null;
        }

        Animation loadState = (Animation)clipCache.get(name);
        if (loadState != null) {
            loadState.retain();
            return loadState;
        }
        if (config.resources == null) {
            return null;
        }

        neat.crypt.dump.Handle entry = (neat.crypt.dump.Handle)config.resources.find(name);
        if (entry == null) {
            return null;
        }
        loadState = host.lookupEntity(entry);
        if (loadState == null) {
            return null;
        }

        // Кэшировать
        clipCache.put(name.retain(), loadState);

        loadState.retain();

        return loadState;
    }
    final void prepare() {
        onRefresh();
    }
    final void render(MaskBuffer mask) {
        if (!host.isPassActive()) {
            throw new RuntimeException(messages[1]
                    + messages[0]
                    + getActiveDevice());
        }

        boolean writeMode = (host.getPassMode() == 2);

        if (!writeMode) {
            if (isAttached()) {
                return;
            }
        }

        Bounds outputBounds = host.getViewBounds();

        Bounds input = getCachedBounds();
        if (input == null) {
            return;
        }

        onPrepare();

        if (writeMode) {
            applyGroupBounds(outputBounds);
        }

        Bounds visibleBounds = getOutputBounds();

        if (writeMode) {
            if (mask == null) {
                if (isNotMasked()) {
                    if (occludedMask != null) {
                        mask = occludedMask;
                    }
                }
            }
        }

        if (mask != null) {
            Bounds maskBounds = getOccludedBounds();
            if (maskBounds != null) {
                mask.begin(maskBounds);
            } else {
                mask = null;
            }
        }
        for (; ;) {
            Bounds current = outputBounds;
            if (mask != null) {
                current = scratchBounds;

                if (!mask.next(current)) {
                    break;
                }

                current.intersect(outputBounds);

                if (!current.hasArea()) {
                    continue;
                }
            }

            if (isNotMasked()) {
                applyBoundsPointFirst(current);
            }

            if (visibleBounds != null) {
                Bounds occlusion = scratchBounds2;

                occlusion.set(visibleBounds);

                occlusion.intersect(current);
                if (occlusion.hasArea()) {
                    blendLayer(input, getBlend(), occlusion);

                    Canvas canvas = getCanvas();
                    PaintBase batch = getBatchBuffer();

                    if (!SceneView.skipLayerDraw) {
                        drawLayer(canvas, batch, occlusion);
                        invalidateArea(occlusion);
                    }

                    if (isNotMasked()) {
                        if (renderBounds.hasArea()) {
                            renderBounds.union(occlusion);
                        } else {
                            renderBounds.set(occlusion);
                        }
                    }
                }
            }

            if (isNotMasked()) {
                applyBoundsPointSecond(current);
            }

            if (mask == null) {
                break;
            }
        }

        if (mask != null) {
            mask.end();
        }

        if (writeMode) {
            renderMask();
        }

        if (writeMode) {
            applyPointFeature(outputBounds);
        }

        onFinish();
    }
    final void reinitLayer() {
        initLayer();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Обновление

    private boolean needsRefresh;
    private Bounds renderBounds = null;

    protected final void markDirty() {
        if (!prepared) {
            return;
        }
        needsRefresh = true;
    }
    final void clearDirty() {
        if (!needsRefresh) {
            return;
        }

        if (isNotMasked()) {
            if (renderBounds.hasArea()) {
                host.invalidate(renderBounds);

                renderBounds.clear();
            }

            Bounds bounds = getCachedBounds();
            if (bounds != null) {
                host.invalidate(bounds);
            }
        }

        needsRefresh = false;
    }
    public final boolean isDirty() {
        return needsRefresh;
    }

    /**
     * @return the area to draw again for this layer, null when it has not changed
     */
    public final Bounds getDirtyBounds() {
        return isDirty() ? getCachedBounds() : null;
    }
    final void prepareBase() {
        clearDirty();
    }
    /**
     * @return true for a layer of the overlay pass that hides what lies under it
     */
    final boolean isOpaque() {
        return visible && isAttached();
    }
    final void resetFrame() {
        refresh();
    }

    private void releaseRender() {
        if (!prepared) {
            return;
        }

        if (isNotMasked()) {
            if (renderBounds.hasArea()) {
                host.invalidate(renderBounds);
            }

            Bounds bounds = getCachedBounds();
            if (bounds != null) {
                host.invalidate(bounds);
            }
        }

        releaseItems();
    }
    final void commit() {
        if (!prepared) {
            return;
        }

        onUpdate();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Обработка изображений

    private Canvas canvas = null;
    private PaintState batchBuffer = null;

    private boolean blended;

    public boolean isBlended() {
        return blended;
    }

    private PaintState blend = null;
    public Paint getBlend() {
        if (!blended) {
            return null;
        }
        return blend;
    }
    private void releaseBlend() {
        if (blend != null) {
            blend.delete();
            blend = null;
        }
    }

    protected void blendLayer(Bounds region, Paint matrix, Bounds output) {
        if (batchBuffer == null) {
            batchBuffer = PaintState.obtain();
        }
        if (canvas == null) {
            canvas = Canvas.obtain();
        }
        if (matrix == null) {
            batchBuffer.reset();

            canvas.set(output);

            canvas.translate(-region.left, -region.top);
        } else {
            batchBuffer.setOrigin(region.left, region.top);

            batchBuffer.apply(matrix);

            if (batchBuffer.x.matches(output.left)) {
                batchBuffer.x.assign(0L);
            } else {
                batchBuffer.x.assign(matrix.offsetX());
            }
            if (batchBuffer.y.matches(output.top)) {
                batchBuffer.y.assign(0L);
            } else {
                batchBuffer.y.assign(matrix.offsetY());
            }

            canvas.set(region);
            canvas.apply(matrix);

            canvas.intersect(output);

            canvas.applyInverse(matrix);
            canvas.translate(-region.left, -region.top);
        }
    }
    protected Canvas getCanvas() {
        return canvas;
    }
    protected PaintBase getBatchBuffer() {
        return batchBuffer;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Границы слоя

    private Bounds layerBounds = null;
    private Fixed layerAngle = null;

    private boolean ready;

    private void initBounds() {
        releaseBounds();

        if (config == null) {
            return;
        }

        if (config.bounds != null) {
            layerBounds = config.bounds.retain();
        } else {
            layerBounds = Bounds.obtain();

            Prism prism = getState();

            Fixed currentX = Fixed.zero();
            currentX.set(prism.start.x).minus(prism.anchor.x);
            layerBounds.left = (int)currentX.toLong();
            currentX.set(prism.start.y).minus(prism.anchor.y);
            layerBounds.top = (int)currentX.toLong();
            currentX.set(prism.end.x).minus(prism.start.x);
            layerBounds.right = layerBounds.left + (int)currentX.toLong();
            currentX.set(prism.end.y).minus(prism.start.y);
            layerBounds.bottom = layerBounds.top + (int)currentX.toLong();
            layerBounds.normalize();

            currentX.delete();
         }

        layerAngle = Fixed.zero();
        if (config.angle != null) {
            layerAngle.assign(config.angle);
        }

        initCachedBounds();
        initClip();
        initOcclusion();
        initMaskState();

        ready = true;
    }
    private void releaseBounds() {
        releaseCachedBounds();
        releaseOccluded();
        releaseClip();
        releaseMaskState();
        if (layerBounds != null) {
            layerBounds.delete();
            layerBounds = null;
        }
        if (layerAngle != null) {
            layerAngle.delete();
            layerAngle = null;
        }
        ready = false;
    }
    protected void setLayerBounds(Bounds bounds) {
        layerBounds.set(bounds);
        invalidateAll();
        initScratchState();
    }
    protected void resizeLayer(int width, int height) {
        layerBounds.setRect(0, 0, width, height);
        invalidateAll();
        initScratchState();
    }
    private void setLayerRect(int width, int height) {
        layerBounds.setBounds(0, 0, width, height);
        invalidateAll();
        initScratchState();
    }
    public Bounds getLayerBounds() {
        return layerBounds;
    }
    public Bounds getBounds() {
        return getLayerBounds();
    }
    /**
     * @return the area of the surface the layer is drawn on
     */
    protected final Bounds getDrawBounds() {
        return host.getViewBounds();
    }
    private void invalidateAll() {
        releaseBlend();
        clearBoundsDirty();
        clearClipDirty();
        clearOccludedDirty();
        flushMaskDirty();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Границы изображения

    private boolean boundsDirty;
    private Bounds cachedBounds = null;

    private void initCachedBounds() {
        releaseCachedBounds();

        boundsDirty = false;

        cachedBounds = Bounds.obtain();
    }
    private void releaseCachedBounds() {
        clearBoundsDirty();
        if (cachedBounds != null) {
            cachedBounds.delete();
            cachedBounds = null;
        }
    }
    private void clearBoundsDirty() {
        boundsDirty = false;
    }
    private void updateCachedBounds() {
        if (!ready) {
            return;
        }
        if (cachedBounds == null) {
            return;
        }
        if (!layerBounds.hasArea()) {
            return;
        }

        if (boundsDirty) {
            return;
        }

        if (blended) {
            if (blend == null) {
                blend = PaintState.obtain();
            }
        }

        cachedBounds.set(layerBounds);

        // Ограничительный прямоугольник с учётом угла и трансформации
        host.transformBounds(cachedBounds, layerAngle, getTransform(), blend, false);

        boundsDirty = true;
    }
    private Fixed getLayerAngle() {
        return layerAngle;
    }
    public Bounds getCachedBounds() {
        if (!ready) {
            return null;
        }
        if (cachedBounds == null) {
            return null;
        }

        if (!boundsDirty) {
            updateCachedBounds();

            if (!boundsDirty) {
                return null;
            }
        }

        return cachedBounds;
    }
    protected final void clipTo(Bounds output) {
        if (!ready) {
            return;
        }

        if (output == null) {
            return;
        }

        Bounds bounds = getCachedBounds();
        if (bounds == null) {
            return;
        }

        output.translate(bounds.left, bounds.top);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Клип слоя

    private Bounds clipBounds = null;
    private boolean clipDirty;
    private Bounds clipOutput = null;

    private MaskBuffer maskBuffer = null;

    private void initClip() {
        releaseClip();

        if (config == null) {
            return;
        }

        if (config.clipShapes != null) {
            ObjectIterator content = config.clipShapes.iterator();
            if (content.hasNext()) {
                clipBounds = ((BoundsShape)content.next()).getBounds();
            }
            content.delete();

            if (clipBounds != null) {
                clipOutput = Bounds.obtain();
            }

            clipDirty = false;
        }
    }
    private void releaseClip() {
        clearClipDirty();
        if (clipBounds != null) {
            clipBounds.delete();
            clipBounds = null;
        }
        if (clipOutput != null) {
            clipOutput.delete();
            clipOutput = null;
        }
        if (maskBuffer != null) {
            maskBuffer.delete();
            maskBuffer = null;
        }
    }
    private void clearClipDirty() {
        clipDirty = false;
        if (clipOutput != null) {
            clipOutput.clear();
        }
        if (maskBuffer != null) {
            maskBuffer.reset();
        }
    }

    public final Bounds getOutputBounds() {
        if (!ready) {
            return null;
        }
        if (!visible) {
            return null;
        }

        return getCachedBounds();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Состояние слоя

    private boolean locked;

    public final void setLocked(boolean locked) {
        if (this.locked != locked) {
            this.locked = locked;
            markDirty();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Связь слоя

    private boolean groupReady;
    private Bounds groupBounds = null;
    private LayerGroup groupA = null;
    private boolean groupDirty;
    private LayerGroup groupB = null;

    final void onGroupAttached(LayerGroup group) {}

    private void resetGroup() {}

    final LayerGroup getGroup() {
        return null;
    }

    final void detachGroup(LayerGroup group) {}

    final void attachClip(Clip clip) {
        if (!ready) {
            return;
        }
        if (clip == null) {
            return;
        }

        Bounds bounds = getOutputBounds();
        if (bounds == null) {
            return;
        }

        if (clip.hasArea()) {
            clip.union(bounds);
        } else {
            clip.set(bounds);
        }
    }

    final Bounds getClipBounds() {
        if (!ready) {
            return null;
        }
        if (clipBounds == null) {
            return null;
        }

        if (!clipDirty) {
            if (!clipBounds.hasArea()) {
                return null;
            }

            clipOutput.set(clipBounds);

            host.transformRect(clipOutput, layerAngle, getTransform(), false);

            clipDirty = true;
        }

        return clipOutput;
    }
    private void clearRenderState() {
        releaseMaskBuffer();
    }

    private void releaseMaskBuffer() {
        if (maskBuffer == null) {
            return;
        }
        maskBuffer.reset();
    }

    private void attachMaskBuffer(MaskBuffer mask) {
        if (!ready) {
            return;
        }
        if (clipBounds == null) {
            return;
        }

        if (maskBuffer == null) {
            maskBuffer = MaskBuffer.obtain(mask);
        }

        Bounds bounds = getClipBounds();
        if (bounds == null) {
            return;
        }

        maskBuffer.set(mask, bounds);
    }

    private void applyMaskBuffer(MaskBuffer mask) {
        if (!ready) {
            return;
        }
        if (clipBounds == null) {
            return;
        }

        if (maskBuffer == null) {
            return;
        }

        Bounds bounds = getClipBounds();
        if (bounds == null) {
            return;
        }

        mask.merge(maskBuffer, bounds);
    }

    private void renderMask() {
        if (!ready) {
            return;
        }
        if (clipBounds == null) {
            return;
        }

        if (maskBuffer == null) {
            return;
        }

        Bounds bounds = getClipBounds();
        if (bounds == null) {
            return;
        }

        Bounds positioning = scratchBounds;
        maskBuffer.begin(bounds);
        while (maskBuffer.next(positioning)) {
            if (!SceneView.skipLayerDraw) {
                onMaskStep(positioning);

                invalidateArea(positioning);
            }
        }
        maskBuffer.end();
    }

    private boolean occludedDirty;
    private Bounds occludedBounds = null;
    private MaskBuffer occludedMask = null;

    private void initOcclusion() {
        releaseOccluded();
        occludedDirty = false;
        occludedBounds = Bounds.obtain();
    }
    private void releaseOccluded() {
        clearOccludedDirty();
        if (occludedBounds != null) {
            occludedBounds.delete();
            occludedBounds = null;
        }
    }
    private void clearOccludedDirty() {
        occludedDirty = false;
    }
    public final Bounds getOccludedBounds() {
        if (!occludedDirty) {
            Bounds output = getOutputBounds();

            if (output == null) {
                occludedBounds.clear();
            } else {
                occludedBounds.set(output);
            }

            if (isNotMasked()) {
                addPriorState(occludedBounds);
            }

            occludedDirty = true;
        }
        if (!occludedBounds.hasArea()) {
            return null;
        }

        return occludedBounds;
    }

    final void updateGroup(LayerGroup group) {}

    ///////////////////////////////////////////////////////////////////////////
    // Состояние маскировки

    private void initMaskState() {
        releaseMaskState();
    }
    private void releaseMaskState() {
        flushMaskDirty();
        if (occludedMask != null) {
            occludedMask.delete();
            occludedMask = null;
        }
    }

    final void resetMasks() {
        if (occludedMask != null) {
            occludedMask.reset();
        }
        clearRenderState();
    }

    final void flushMaskDirty() {
        if (occludedMask != null) {
            occludedMask.clear();
        }
        releaseMaskBuffer();
    }

    final void readMask(MaskBuffer parent) {
        Bounds bounds = getOccludedBounds();
        if (bounds == null) {
            return;
        }

        if (occludedMask == null) {
            occludedMask = MaskBuffer.obtain(parent);
        }

        occludedMask.set(parent, bounds);

        if (isNotMasked()) {
            attachMaskBuffer(occludedMask);
            applyMaskBuffer(occludedMask);
        }
    }

    final void writeMask(MaskBuffer parent) {
        if (isAttached()) {
            Bounds bounds = getOutputBounds();
            if (bounds != null) {
                if (parent.hasArea()) {
                    parent.union((Clip) bounds);
                } else {
                    parent.set(bounds);
                }
            }
        }

        applyMaskGroup(parent);

        if (isNotMasked()) {
            applyMaskBuffer(parent);
        }
    }

    final void writeSecondaryMask(MaskBuffer parent) {
        if (occludedMask == null) {
            return;
        }

        occludedMask.begin(null);
        for (; ;) {
            Bounds bounds = scratchBounds;

            if (!occludedMask.next(bounds)) {
                break;
            }

            applyMaskPoint(parent, bounds);
        }
        occludedMask.end();

        if (isNotMasked()) {
            applyMaskBuffer(parent);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Состояние обработки

    private boolean prepared;

    private void onCreate(){}
    private void onDestroy(){}

    private void initScratchState() {
        releaseScratchState();

        if (config == null) {
            return;
        }

        if (isNotMasked()) {
            if (config.ownState != null) {
                stateA = createState(config.ownState, false);
            } else if (config.commonState != null) {
                stateA = createState(config.commonState, false);
            }
        }
        if (config.sharedState != null) {
            stateB = createState(config.sharedState, true);
        } else if (config.commonState != null) {
            stateB = createState(config.commonState, true);
        }

        passIndex = -1;
        tempBounds = Bounds.obtain();
        tempBounds2 = Bounds.obtain();
        tempBounds3 = Bounds.obtain();
        tempMatrix = Placement.obtain();
    }
    private void releaseScratchState() {
        if (stateA != null) {
            disposeState(stateA);
            stateA = null;
        }
        if (stateB != null) {
            disposeState(stateB);
            stateB = null;
        }

        if (tempBounds != null) {
            tempBounds.delete();
            tempBounds = null;
        }
        if (tempBounds2 != null) {
            tempBounds2.delete();
            tempBounds2 = null;
        }
        if (tempBounds3 != null) {
            tempBounds3.delete();
            tempBounds3 = null;
        }
        if (tempMatrix != null) {
            tempMatrix.delete();
            tempMatrix = null;
        }
    }

    private LayerState createState(StateSpec data, boolean independent) {
        if (data == null) {
            return null;
        }

        LayerState state = LayerState.obtain();

        state.independent = independent;

        if (data.bounds != null) {
            state.bounds = data.bounds.retain();
        } else {
            if (layerBounds.hasArea()) {
                state.bounds = Bounds.obtain();
                state.bounds.set(layerBounds);
            }
        }

        if (data.angle != null) {
            state.angle = data.angle.copy();
        } else {
            state.angle = Fixed.of(0);
        }

        state.boundsReady = false;

        state.grouped = data.grouped;
        if (state.grouped) {
            state.group = LayerGroup.obtain();
        }

        if (data.clipGroup != null) {
            state.clipGroup = host.layerMask(data.clipGroup);
        } else {
            state.clipGroup = host.layerMask(SceneView.DEFAULT_GROUP);
        }

        state.clipping = (data.clipping && !SceneView.noClips && state.bounds != null);
        if (state.clipping && state.independent) {
            state.clipping = false;
        }

        if (state.clipping) {
            state.dependenciesCollected = false;

            int w = state.bounds.right - state.bounds.left;
            int h = state.bounds.bottom - state.bounds.top;

            state.clipSurface = host.createSurface(w, h, false);
            state.clipSurface.fill(0, 0, w, h, -1);
            state.clipSurface.setDepth(-1.0f, 1.0f);
            state.clipSurface.setBlend(true, 0xffffff, false, false, -1);

            state.dependents = newHandle();

            state.dirtyRegions = LayerGroup.obtain();

            if (data.clipMask != null) {
                Animation mask = findLayer(data.clipMask);
                if (mask != null) {
                    mask.setFiltered(false);

                    // Поверхность маски с запасом в один пиксель с каждой стороны
                    state.maskSurface = host.createSurface(w + 2, h + 2, false);
                    state.maskSurface.fill(0, 0, w, h, -1);

                    mask.drawTo(state.maskSurface, 0, 0);
                    mask.delete();
                    mask = null;

                    Matrix4 matrix = host.getSize();
                    state.maskSurface.setMatrix(matrix);
                    matrix.delete();
                    matrix = null;
                    state.maskSurface.setDepth(1.0f, 1.0f);

                    state.outputSurface = host.createSurface(w, h, false);
                    state.outputSurface.fill(0, 0, w, h, -1);

                    state.outputSurface.setDepth(-1.0f, 1.0f);
                    state.outputSurface.setBlend(true, 0xffffff, false, false, -1);

                    state.clipSurface.setDepth(1.0f, 0.0F);
                } else {
                    state.clipping = false;
                }
            }

            if (state.independent) {
                state.maskRegions = LayerGroup.obtain();
            }

            state.pendingRedraw = false;
            state.redrawArea = Bounds.obtain();
        }

        if (data.occluding && !SceneView.noOcclusion) {
            state.occluding = true;
            state.occluders = newHandle();
            state.occludeByBounds = data.occludeByBounds;
        }

        state.needsTransform |= (state.clipping | state.occluding);
        if (state.needsTransform) {
            state.rotation = Fixed.zero();

            state.area = Bounds.obtain();
            state.visibleArea = Bounds.obtain();
        }

        if (state.independent == isAttached()) {
            if (data.imageBounds != null) {
                state.imageBounds = data.imageBounds.retain();
            }

            if (data.imageAngle != null) {
                state.imageAngle = data.imageAngle.copy();
            } else {
                state.imageAngle = Fixed.of(0);
            }

            if (data.offsetX != null) {
                state.offsetX = data.offsetX.copy();
            } else {
                state.offsetX = Fixed.from(host.defaultOffsetX());
            }
            if (data.offsetY != null) {
                state.offsetY = data.offsetY.copy();
            } else {
                state.offsetY = Fixed.from(host.defaultOffsetY());
            }

            state.transformReady = false;

            if (data.imageGroup != null) {
                state.imageGroup = host.layerMask(data.imageGroup);
            } else {
                state.imageGroup = host.layerMask(SceneView.DEFAULT_GROUP);
            }

            state.rotateImage = data.rotateImage;

            if (data.dependent && !SceneView.noClips) {
                state.dependent = true;

                state.dependentsReady = false;

                state.dependencyHandle = newHandle();

                if (data.dependencyMask != null) {
                    state.dependencyMask = findLayer(data.dependencyMask);
                    if (state.dependencyMask != null) {
                        state.dependencyMask.setBlend(true, 0xffffff, false, false, -1);

                        if (state.imageBounds == null) {
                            int mw = state.dependencyMask.getWidth();
                            int mh = state.dependencyMask.getHeight();
                            state.imageBounds = Bounds.obtain();
                            state.imageBounds.setRect(0, 0, mw, mh);
                            if (!state.imageBounds.hasArea()) {
                                throw new RuntimeException(messages[7]
                                        + mw
                                        + "x"
                                        + mh
                                        + messages[0]
                                        + getActiveDevice());
                            }
                        }
                    } else {
                        state.dependent = false;
                    }
                }
            }

            if (data.occluded && !SceneView.noOcclusion) {
                state.occluded = true;

                state.occlusionReady = false;

                state.skipMasked = data.skipMasked;

                state.ownOcclusion = data.ownOcclusion;

                state.syncOcclusion = data.syncOcclusion;

                state.occlusionSource = Bounds.obtain();
                state.occlusionArea = Bounds.obtain();

                if (isBlended()) {
                    state.paintFilter = PaintFilter.obtain();
                }

                state.occlusionHandle = newHandle();

                if (data.occlusionMask != null) {
                    state.occlusionMask = findLayer(data.occlusionMask);
                    if (state.occlusionMask != null) {
                        state.occlusionMask.setBlend(true, 0xffffff, false, false, -1);

                        if (state.imageBounds == null) {
                            int ow = state.occlusionMask.getWidth();
                            int oh = state.occlusionMask.getHeight();
                            state.imageBounds = Bounds.obtain();
                            state.imageBounds.setRect(0, 0, ow, oh);
                            if (!state.imageBounds.hasArea()) {
                                throw new RuntimeException(messages[5]
                                        + ow
                                        + "x"
                                        + oh
                                        + messages[0]
                                        + getActiveDevice());
                            }
                        }
                    } else {
                        state.occluded = false;
                    }
                }
            }

            if (state.dependent && state.occluded) {
                throw new RuntimeException(messages[6]
                        + messages[0]
                        + getActiveDevice());
            }
            state.imageTransform |= (state.dependent | state.occluded);
            if (state.imageTransform) {
                state.matrix = Placement.obtain();
                state.imageRotation = Fixed.zero();
                state.rotationDegrees = 0.0f;
            }

            if (state.imageBounds == null) {
                if (layerBounds.hasArea()) {
                    state.imageBounds = Bounds.obtain();
                    state.imageBounds.set(layerBounds);
                }
            }
        }
        return state;
    }
    private void disposeState(LayerState state) {
        if (state == null) {
            return;
        }

        disposeStateObjects(state);

        state.delete();
    }
    private LayerState stateFor(boolean independent) {
        if (independent) {
            return stateB;
        } else {
            return stateA;
        }
    }

    private LayerState stateA = null;
    private LayerState stateB = null;

    private Bounds tempBounds = null;
    private Bounds tempBounds2 = null;
    private Bounds tempBounds3 = null;
    private Placement tempMatrix = null;

    private int passIndex;

    ///////////////////////////////////////////////////////////////////////////
    // Рендер изображения

    private Animation loadRequest = null;

    private int drawKey;

    private ObjectList handleList = null;

    private void releaseItems() {
        if (!prepared) {
            return;
        }

        if (isAttached()) {
            return;
        }

        LayerState state = stateFor(false);
        if (state == null) {
            return;
        }
        if (!state.boundsReady) {
            return;
        }

        if (state.visibleArea.hasArea()) {
            host.invalidate(state.visibleArea);
        }

        if (state.occluding) {
            ObjectIterator iterator = state.occluders.iterator();
            for (; ;) {
                LayerBase layer = (LayerBase)state.occluders.next(iterator);
                if (layer == null) {
                    break;
                }

                LayerState other = layer.stateFor(true);
                if (other == null) {
                    continue;
                }
                if (!other.occluded) {
                    continue;
                }
                if (!other.occlusionReady) {
                    continue;
                }
                if (!other.occlusionArea.hasArea()) {
                    continue;
                }

                host.invalidate(other.occlusionArea);
            }
            iterator.delete();
            iterator = null;
        }
    }

    public void applyBounds(Bounds clipBounds) {
        for (int i = 0; i < 2; i++) {
            LayerState state = stateFor((i != 0));
            if (state == null) {
                continue;
            }

            if (!state.imageTransform) {
                continue;
            }

            disposeStateObjects(state);

            if (state.imageBounds == null) {
                state.imageBounds = Bounds.obtain();
            }
            state.imageBounds.set(clipBounds);
        }
    }
    private void setStates(Animation request, boolean compress, boolean strict) {
        if (request == null) {
            return;
        }

        for (int i = 0; i < 2; i++) {
            LayerState state = stateFor((i != 0));
            if (state == null) {
                continue;
            }

            if (!state.imageTransform) {
                continue;
            }

            disposeStateObjects(state);

            if (state.occluded) {
                if (state.occlusionMask != null && !state.occlusionMaskShared) {
                    state.occlusionMask.delete();
                }
                state.occlusionMask = request;
                state.occlusionMaskShared = compress;
            }

            if (state.dependent) {
                if (state.dependencyMask != null && !state.dependencyMaskShared) {
                    state.dependencyMask.delete();
                }
                state.dependencyMask = request;
                state.dependencyMaskShared = compress;
            }

            if (request != null && strict) {
                if (state.imageBounds == null) {
                    state.imageBounds = Bounds.obtain();
                }
                int iw = request.getWidth();
                int ih = request.getHeight();
                state.imageBounds.setRect(0, 0, iw, ih);
            }
        }
    }
    protected void detachModel() {
        for (int i = 0; i < 2; i++) {
            LayerState state = stateFor((i != 0));
            if (state == null) {
                continue;
            }

            if (!state.imageTransform) {
                continue;
            }

            if (state.occluded) {
                if (state.occlusionMask != null) {
                    if (!state.occlusionMaskShared) {
                        state.occlusionMask.delete();
                    }
                    state.occlusionMask = null;
                }
                state.occlusionMaskShared = false;
            }

            if (state.dependent) {
                if (state.dependencyMask != null) {
                    if (!state.dependencyMaskShared) {
                        state.dependencyMask.delete();
                    }
                    state.dependencyMask = null;
                }
                state.dependencyMaskShared = false;
            }
        }
    }

    public void attachModel(Animation segment, boolean compress) {
        setStates(segment, true, compress);
    }
    public void setLoadFor(ByteSource stream, boolean compress) {
        Animation loadState = findLayer(stream);
        if (loadState == null) {
            return;
        }
        setStates(loadState, false, compress);
    }

    private void updateState(LayerState state) {
        if (!visible) {
            return;
        }

        if (!state.boundsReady) {
            if (state.needsTransform) {
                if (state.bounds != null) {
                    Vector3 transform = getTransform();

                    state.rotation.assign(transform.angle());

                    state.rotation.plus(state.angle);

                    state.area.set(state.bounds);

                    host.transformRect(state.area, state.angle, transform, false);

                    state.visibleArea.set(state.area);

                    Bounds output = getOutputBounds();
                    if (output != null) {
                        state.visibleArea.intersect(output);
                    } else {
                        state.visibleArea.clear();
                    }

                    if (state.grouped) {
                        state.group.clear();
                    }

                    if (state.visibleArea.hasArea()) {
                        state.boundsReady = true;
                    }

                    if (state.clipping) {
                        state.dependenciesCollected = false;
                        state.dirtyRegions.clear();
                        if (state.maskRegions != null) {
                            state.maskRegions.clear();
                        }

                        if (state.maskSurface != null) {
                            if (isRotated()) {
                                state.maskSurface.setRotation(getRotation());
                                state.maskSurface.setScale(getScaleX(), getScaleY());
                            } else {
                                state.maskSurface.setRotation(0.0f);
                                state.maskSurface.setScale(1.0f, 1.0f);
                            }
                        }
                    }
                }
            }
        }

        if (!state.transformReady) {
            if (state.imageTransform) {
                Vector3 transform = getTransform();

                state.matrix.load(getTransform());
                state.matrix.rotation.plus(state.imageAngle);

                if (isRotated() && state.rotateImage) {
                    state.imageRotation.assign(getPosition());
                    state.rotationDegrees = getRotation();
                    state.scaleX = getScaleX();
                    state.scaleY = getScaleY();
                } else {
                    state.imageRotation.assign(0L);
                    state.rotationDegrees = 0.0f;
                    state.scaleX = 1.0f;
                    state.scaleY = 1.0f;
                }

                state.transformReady = true;
            }
        }
    }
    private boolean checkVisible(Bounds bounds, LayerState state, LayerState comp, boolean vertexMode) {
        if (state == null) {
            return false;
        }
        if (!state.boundsReady) {
            return false;
        }

        if (!checkBlend(bounds, state.rotation, comp)) {
            return false;
        }

        if (vertexMode) {
            if (state.occludeByBounds) {
                if (!bounds.intersects(state.area)) {
                    return false;
                }
            } else {
                if (!state.area.contains((bounds.left + bounds.right) / 2, (bounds.top + bounds.bottom) / 2)) {
                    return false;
                }
            }
        }

        return bounds.hasArea();
    }
    private boolean checkBlend(Bounds bounds, Fixed angle, LayerState comp) {
        if (comp == null) {
            return false;
        }
        if (!comp.transformReady) {
            return false;
        }
        if (comp.imageBounds == null) {
            return false;
        }

        Placement matrix = tempMatrix;
        matrix.set(comp.matrix);
        if (angle != null) {
            host.rotate(matrix, angle);
        }

        bounds.set(comp.imageBounds);
        host.transformByMatrix(bounds, null, matrix, comp.paintFilter, false);

        return bounds.hasArea();
    }
    private boolean clipStep(Bounds bounds, LayerState state) {
        if (!bounds.hasArea()) {
            return false;
        }
        bounds.intersect(state.visibleArea);
        if (!bounds.hasArea()) {
            return false;
        }

        if (state.grouped) {
            applyGroupPoint(state, bounds);
            if (!bounds.hasArea()) {
                return false;
            }
        }

        return true;
    }
    private float computeOffset(LayerState state, LayerState comp) {
        if (state == null) {
            return 0.0f;
        }
        if (!state.boundsReady) {
            return 0.0f;
        }

        return computeOffsetD(state.rotation, comp);
    }
    private float computeOffsetD(Fixed offset, LayerState comp) {
        if (comp == null) {
            return 0.0f;
        }
        if (!comp.transformReady) {
            return 0.0f;
        }

        Fixed compose = offset.copy();
        compose.minus(comp.matrix.rotation);
        if (compose.isNearZero()) {
            compose.delete();
            return 0.0f;
        }
        compose.multiply(comp.offsetY);
        compose.plus(comp.offsetX);
        float r = compose.toFloat();
        compose.delete();

        return -r;
    }

    public void syncStates() {
        disposeStateObjects(stateA);
        disposeStateObjects(stateB);
    }
    private void syncCurrent() {
        disposeStateObjects(stateFor((host.getPassMode() == 2)));
    }
    private void disposeStateObjects(LayerState state) {
        if (state == null) {
            return;
        }

        if (state.clipping) {
            if (state.dependents != null) {
                state.dependents.clear();
            }

            state.dependenciesCollected = false;
            state.dirtyRegions.clear();
            if (state.maskRegions != null) {
                state.maskRegions.clear();
            }
        }

        if (state.occluding && state.occluders != null) {
            ObjectIterator iterator = state.occluders.iterator();
            for (; ; ) {
                LayerBase layer = (LayerBase) state.occluders.next(iterator);
                if (layer == null) {
                    break;
                }

                layer.applyPrevEffect(state);
            }
            iterator.delete();
            iterator = null;

            state.occluders.clear();
        }

        state.boundsReady = false;

        if (state.dependent) {
            if (state.dependencyHandle != null) {
                ObjectIterator iterator = state.dependencyHandle.iterator();
                for (; ; ) {
                    LayerBase layer = (LayerBase)state.dependencyHandle.next(iterator);
                    if (layer == null) {
                        break;
                    }

                    layer.applyPrevClip(state);
                }
                iterator.delete();
                iterator = null;

                state.dependencyHandle.clear();
            }

            state.dependentsReady = false;
        }

        if (state.occluded) {
            if (state.occlusionHandle != null) {
                state.occlusionHandle.clear();
            }

            if (state.occlusionReady) {
                state.occlusionReady = false;
                if (state.occlusionArea.hasArea()) {
                    if (!state.independent) {
                        host.invalidate(state.occlusionArea);
                    }

                    state.occlusionArea.clear();

                    if (state.ownOcclusion) {
                        clearOccludedDirty();
                    }
                }
                state.occlusionSource.clear();
            }
        }

        state.transformReady = false;
    }

    private void applyPrevClip(LayerState stateIndex) {
        if (stateIndex == null) {
            return;
        }
        LayerState state = stateFor(stateIndex.independent);
        if (state == null) {
            return;
        }
        if (!state.clipping) {
            return;
        }

        Bounds bounds = tempBounds;

        if (!checkVisible(bounds, state, stateIndex, false)) {
            return;
        }
        if (!clipStep(bounds, state)) {
            return;
        }
        attachHandleState(state, bounds);

        if (state.maskRegions != null) {
            state.maskRegions.clear();
        }
    }
    private void applyPrevEffect(LayerState stateIndex) {
        if (stateIndex == null) {
            return;
        }
        LayerState state = stateFor(stateIndex.independent);
        if (state == null) {
            return;
        }
        if (!state.occluded) {
            return;
        }

        if (state.occlusionReady) {
            state.occlusionReady = false;

            if (state.occlusionArea.hasArea()) {
                if (!state.independent) {
                    host.invalidate(state.occlusionArea);
                }

                state.occlusionArea.clear();
            }

            state.occlusionSource.clear();
        }
    }

    final void updateGroupState(LayerGroup group) {
        LayerState state = stateFor((host.getPassMode() == 2));
        if (state == null) {
            return;
        }
        if (!state.grouped) {
            return;
        }

        updateState(state);
        if (state.group.sameAs(group)) {
            return;
        }

        disposeStateObjects(state);

        updateState(state);

        if (group.hasArea()) {
            state.group.set(group);
        } else {
            state.group.clear();
        }
    }
    private void applyGroupPoint(LayerState state, Bounds bounds) {
        if (!state.grouped) {
            return;
        }
        if (!state.group.hasArea()) {
            return;
        }
        bounds.restrict(state.group);
    }

    final void beginLayout() {
        LayerState state = stateFor((host.getPassMode() == 2));
        if (state == null) {
            return;
        }

        updateState(state);

        boolean layerDependent = state.dependent;
        if (layerDependent) {
            if (state.dependentsReady) {
                layerDependent = false;
            }
        }

        ObjectList lobby = host.getLobby();
        if (layerDependent) {
            lobby.add(this);
        }
        passIndex = lobby.size();
    }
    final void layout() {
        boolean midOrder = (host.getPassMode() == 2);

        LayerState state = stateFor(midOrder);
        if (state == null) {
            return;
        }
        if (!state.imageTransform) {
            return;
        }
        if (!state.transformReady) {
            return;
        }

        if (state.occluded) {
            if (!state.occlusionReady) {
                state.occlusionSource.clear();
                state.occlusionArea.clear();

                if (state.syncOcclusion || !state.ownOcclusion) {
                    // Найти первый следующий слой, дающий окклюзию
                    LayerBase cursor = this;
                    for (; ; ) {
                        cursor = cursor.getNext();
                        if (cursor == null) {
                            break;
                        }
                        if (SceneView.filterLayers && !host.isItemVisible(cursor)) {
                            continue;
                        }
                        if (state.skipMasked) {
                            if (cursor.isAttached()) {
                                continue;
                            }
                        }

                        LayerState other = cursor.stateFor(state.independent);
                        if (other == null) {
                            continue;
                        }
                        if (!other.boundsReady) {
                            continue;
                        }
                        if (!other.occluding) {
                            continue;
                        }
                        if (midOrder) {
                            if (stateA != null) {
                                if (cursor.stateA != null) {
                                    continue;
                                }
                            }
                        }

                        applyPointPair(other, this, state);

                        if (state.occlusionArea.hasArea()) {
                            break;
                        }
                    }
                } else {
                    applyClipState(this, state);
                }

                state.occlusionReady = true;

                if (state.occlusionArea.hasArea()) {
                    if (!state.independent) {
                        host.invalidate(state.occlusionArea);
                    }
                }

                if (state.ownOcclusion) {
                    clearOccludedDirty();
                }
            }
        }
    }
    final void arrange() {
        boolean writeOrder = (host.getPassMode() == 2);

        LayerState state = stateFor(writeOrder);
        if (state == null) {
            return;
        }

        if (!state.needsTransform) {
            return;
        }
        if (!state.boundsReady) {
            return;
        }

        if (state.clipping) {
            if (!state.dependenciesCollected) {
                if (state.pendingRedraw) {
                    state.pendingRedraw = false;
                    if (!state.redrawArea.hasArea()) {
                        if (state.visibleArea.hasArea()) {
                            state.redrawArea.set(state.visibleArea);
                        }
                    } else {
                        state.redrawArea.moveTo(state.area.left, state.area.top);
                    }
                    if (state.redrawArea.hasArea()) {
                        attachHandleState(state, state.redrawArea);
                        applyPointEx(state, state.redrawArea, false);
                        state.redrawArea.clear();
                    }
                }

                LayerBase cursor = this;
                for (; ; ) {
                    cursor = cursor.getPrevious();
                    if (cursor == null) {
                        break;
                    }
                    if (SceneView.filterLayers && !host.isItemVisible(cursor)) {
                        continue;
                    }

                    LayerState other = cursor.stateFor(state.independent);
                    if (other == null) {
                        continue;
                    }
                    if (!other.transformReady) {
                        continue;
                    }
                    if (!other.dependent) {
                        continue;
                    }
                    if (writeOrder) {
                        if (stateA != null) {
                            if (cursor.stateA != null) {
                                continue;
                            }
                        }
                    }

                    applyPointPair2(state, other, state.visibleArea, true);
                }

                state.dependenciesCollected = true;
            } else {
                if (state.dirtyRegions.hasArea()) {
                    state.dirtyRegions.intersect(state.visibleArea);
                }

                if (state.dirtyRegions.hasArea()) {
                    ObjectIterator bounds = state.dirtyRegions.iterator();
                    while (bounds.hasNext()) {
                        Bounds nb = (Bounds) bounds.next();

                        applyPointEx(state, nb, false);

                        ObjectIterator filter = state.dependents.iterator();
                        for (; ; ) {
                            LayerBase cursor = (LayerBase) state.dependents.next(filter);
                            if (cursor == null) {
                                break;
                            }
                            if (SceneView.filterLayers && !host.isItemVisible(cursor)) {
                                continue;
                            }

                            LayerState other = cursor.stateFor(state.independent);
                            if (other == null) {
                                continue;
                            }
                            if (!other.transformReady) {
                                continue;
                            }
                            if (!other.dependent) {
                                continue;
                            }
                            if (!other.dependentsReady) {
                                continue;
                            }

                            applyPointPair2(state, other, nb, false);
                        }
                        filter.delete();
                        filter = null;
                    }
                    bounds.delete();
                    bounds = null;
                }

                ObjectList lobby = host.getLobby();
                if (passIndex >= 0) {
                    for (int i = passIndex; i < lobby.size(); i++) {
                        LayerBase cursor = (LayerBase)lobby.get(i);
                        if (SceneView.filterLayers && !host.isItemVisible(cursor)) {
                            continue;
                        }

                        LayerState other = cursor.stateFor(state.independent);
                        if (other == null) {
                            continue;
                        }
                        if (!other.transformReady) {
                            continue;
                        }
                        if (!other.dependent) {
                            continue;
                        }
                        if (writeOrder) {
                            if (stateA != null) {
                                if (cursor.stateA != null) {
                                    continue;
                                }
                            }
                        }

                        applyPointPair2(state, other, state.visibleArea, true);
                    }
                }
            }

            if (state.dirtyRegions.hasArea()) {
                state.dirtyRegions.intersect(state.visibleArea);
            }

            if (state.dirtyRegions.hasArea()) {
                ObjectIterator bounds = state.dirtyRegions.iterator();
                while (bounds.hasNext()) {
                    Bounds current = (Bounds)bounds.next();

                    if (state.outputSurface != null) {
                        Bounds region = (Bounds)current.duplicate();

                        region.translate(state.area.left, state.area.top);

                        if (!SceneView.skipClipCopy) {
                            state.clipSurface.copyTo(region, state.outputSurface, region);
                            state.maskSurface.copyTo(region, state.outputSurface, region);
                        }

                        region.delete();
                    }
                }
                bounds.delete();
                bounds = null;

                if (!state.independent) {
                    host.invalidateGroup(state.dirtyRegions);
                }

                state.dirtyRegions.clear();
            }

            if ((state.maskRegions == null) || state.maskRegions.hasArea()) {
                return;
            }
            if (state.clipping) {
                ObjectIterator filter = state.dependents.iterator();
                for (; ; ) {
                    LayerBase cursor = (LayerBase)state.dependents.next(filter);
                    if (cursor == null) {
                        break;
                    }

                    if (SceneView.filterLayers && !host.isItemVisible(cursor)) {
                        continue;
                    }

                    LayerState other = cursor.stateFor(state.independent);
                    if (other == null) {
                        continue;
                    }
                    if (!other.transformReady) {
                        continue;
                    }
                    if (!other.dependent) {
                        continue;
                    }

                    Bounds bounds = tempBounds;
                    if (!checkVisible(bounds, state, other, false)) {
                        continue;
                    }

                    if (!clipStep(bounds, state)) {
                        continue;
                    }

                    if (state.maskRegions.hasArea()) {
                        state.maskRegions.union(bounds);
                    } else {
                        state.maskRegions.set(bounds);
                    }
                }
                filter.delete();
                filter = null;
            }
        }
    }

    final void endLayout() {
        LayerState state = stateFor((host.getPassMode() == 2));
        if (state == null) {
            return;
        }

        passIndex = -1;
        if (state.dependent) {
            if (!state.dependentsReady) {
                state.dependentsReady = true;
            }
        }
    }

    /**
     * Добавить в маску области, зависящие от этого слоя
     *
     * @param mask - маска слоя
     */
    final void applyMaskGroup(MaskBuffer mask) {
        if (mask == null) {
            return;
        }

        LayerState state = stateFor(true);
        if (state == null) {
            return;
        }

        if (state.clipping) {
            if (state.maskRegions != null) {
                if (state.maskRegions.hasArea()) {
                    if (mask.hasArea()) {
                        mask.union(state.maskRegions);
                    } else {
                        mask.set(state.maskRegions);
                    }
                }
            }
        }

        if (state.occluding) {
            ObjectIterator iterator = state.occluders.iterator();
            for (; ; ) {
                LayerBase layer = (LayerBase)state.occluders.next(iterator);
                if (layer == null) {
                    break;
                }

                LayerState other = layer.stateFor(true);
                if (other == null) {
                    continue;
                }
                if (!other.occluded) {
                    continue;
                }
                if (!other.occlusionReady) {
                    continue;
                }
                if (!other.occlusionArea.hasArea()) {
                    continue;
                }

                if (mask.hasArea()) {
                    mask.union((Clip) other.occlusionArea);
                } else {
                    mask.set(other.occlusionArea);
                }
            }
            iterator.delete();
            iterator = null;
        }

        if (!state.occluded || !state.occlusionReady || !state.ownOcclusion || !state.occlusionArea.hasArea()) {
            return;
        }
        if (mask.hasArea()) {
            mask.union((Clip) state.occlusionArea);
        } else {
            mask.set(state.occlusionArea);
        }
    }

    final void applyMaskPoint(MaskBuffer mask, Bounds bounds) {
        if ((mask == null) || (bounds == null)) {
            return;
        }

        LayerState state = stateFor(false);
        if (state == null) {
            return;
        }

        if (!state.occluded || !state.occlusionReady || !state.ownOcclusion || !state.occlusionArea.hasArea()) {
            return;
        }

        Bounds current = tempBounds3;
        current.set(bounds);
        current.intersect(state.occlusionArea);
        if (current.hasArea()) {
            if (mask.hasArea()) {
                mask.union((Clip) current);
            } else {
                mask.set(current);
            }
        }
    }

    private void applyPointEx(LayerState state, Bounds bounds, boolean refresh) {
        if (state.clipSurface == null) {
            return;
        }

        if (refresh) {
            attachHandleState(state, bounds);
        }

        Bounds region = (Bounds)bounds.duplicate();
        region.translate(state.area.left, state.area.top);

        if (!SceneView.skipClipCopy) {
            state.clipSurface.fill(region.left, region.top, region.right, region.bottom, -1);
        }
        region.delete();
    }

    private void applyPointPair2(LayerState state, LayerState comp, Bounds bounds, boolean mode) {
        if (state.clipSurface == null) {
            return;
        }
        if ((comp.imageGroup & state.clipGroup) == 0L) {
            return;
        }
        float offset = computeOffset(state, comp);
        if (offset >= 0.0f) {
            return;
        }

        Bounds current = tempBounds;
        if (!checkVisible(current, state, comp, false)) {
            return;
        }
        int visibleLeft = current.left;
        int visibleTop = current.top;

        if (!clipStep(current, state)) {
            return;
        }

        current.intersect(bounds);
        if (!current.hasArea()) {
            return;
        }

        Bounds region = tempBounds2;
        region.set(current);

        if (mode) {
            attachHandleState(state, region);
        }

        state.pendingRedraw = true;

        current.translate(visibleLeft, visibleTop);

        region.translate(state.area.left, state.area.top);
        if (state.redrawArea.hasArea()) {
            state.redrawArea.union(region);
        } else {
            state.redrawArea.set(region);
        }

        if (comp.dependencyMask != null) {
            comp.dependencyMask.setDepth(offset, 1.0f);
            comp.dependencyMask.setRotation(comp.rotationDegrees);

            if (!SceneView.skipClipCopy) {
                comp.dependencyMask.copyTo(current, state.clipSurface, region);
            }
        } else {
            if (!SceneView.skipClipCopy) {
                drawClipRegion(state.clipSurface, region, current);
            }
        }

        if (!state.dependents.contains(comp.dependencyHandle)) {
            state.dependents.link(comp.dependencyHandle);
        }
    }

    private void attachHandleState(LayerState state, Clip clip) {
        if (state.dirtyRegions.hasArea()) {
            state.dirtyRegions.union(clip);
        } else {
            state.dirtyRegions.set(clip);
        }
    }

    private void applyPointPair(LayerState state, LayerBase layer, LayerState comp) {
        if (comp.occlusionMask == null) {
            return;
        }
        if (comp.imageBounds == null) {
            return;
        }
        if ((comp.imageGroup & state.clipGroup) == 0L) {
            return;
        }
        float offset;
        if (comp.syncOcclusion) {
            offset = computeOffset(state, comp);
        } else {
            offset = -comp.offsetX.toFloat();
        }
        if (offset >= 0.0f) {
            return;
        }

        Bounds current = tempBounds;
        if (comp.syncOcclusion) {
            if (!checkVisible(current, state, comp, true)) {
                return;
            }
        } else {
            current.set(comp.imageBounds);
            host.transformBounds(current, null, layer.getTransform(), comp.paintFilter, false);
        }

        comp.occlusionSource.set(current);
        if (!clipStep(current, state)) {
            return;
        }
        comp.occlusionArea.set(current);

        comp.occlusionMask.setDepth(offset, 1.0f);

        if (!comp.ownOcclusion) {
            if (!state.occluders.contains(comp.occlusionHandle)) {
                state.occluders.link(comp.occlusionHandle);
            }
        } else {
            clearOccludedDirty();
        }
    }
    private void applyClipState(LayerBase layer, LayerState state) {
        if (state.occlusionMask == null) {
            return;
        }
        if (state.imageBounds == null) {
            return;
        }

        float offset = -state.offsetX.toFloat();

        Bounds current = tempBounds;
        current.set(state.imageBounds);
        host.transformBounds(current, null, layer.getTransform(), state.paintFilter, false);
        state.occlusionSource.set(current);
        state.occlusionArea.set(state.occlusionSource);

        state.occlusionMask.setDepth(offset, 1.0f);

        clearOccludedDirty();
    }

    private void addPriorState(Bounds bounds) {
        LayerState state = stateFor(false);
        if (state == null) {
            return;
        }

        if (state.occluded && state.occlusionReady && state.ownOcclusion && state.occlusionArea.hasArea()) {
            if (bounds.hasArea()) {
                bounds.union(state.occlusionArea);
            } else {
                bounds.set(state.occlusionArea);
            }
        }

        if (state.occluding) {
            ObjectIterator iterator = state.occluders.iterator();
            for (; ; ) {
                LayerBase layer = (LayerBase)state.occluders.next(iterator);
                if (layer == null) {
                    break;
                }

                LayerState other = layer.stateFor(true);
                if (other == null) {
                    continue;
                }
                if (!other.occluded) {
                    continue;
                }
                if (!other.occlusionReady) {
                    continue;
                }
                if (!other.occlusionArea.hasArea()) {
                    continue;
                }

                if (bounds.hasArea()) {
                    bounds.union(other.occlusionArea);
                } else {
                    bounds.set(other.occlusionArea);
                }
            }
            iterator.delete();
            iterator = null;
        }
    }
    private void applyBoundsPointFirst(Bounds bounds) {
        LayerState state = stateFor(false);
        if (state == null) {
            return;
        }

        if (state.occluded) {
            applyBoundsPoint(state, bounds);
        }
    }
    private void applyGroupBounds(Bounds bounds) {
        LayerState state = stateFor(true);
        if (state == null) {
            return;
        }

        if (state.occluded) {
            applyBoundsPoint(state, bounds);
        }
    }

    private void applyBoundsPointSecond(Bounds bounds) {
        LayerState state = stateFor(false);
        if (state == null) {
            return;
        }
        if (state.clipping) {
            applyLayerPoint(state, bounds);
        }
        if (state.occluding) {
            applyLayerLoop(state, bounds);
        }
    }

    private void applyPointFeature(Bounds bounds) {
        LayerState state = stateFor(true);
        if (state == null) {
            return;
        }

        if (state.clipping) {
            if (state.maskRegions != null) {
                if (state.maskRegions.hasArea()) {
                    ObjectIterator iterator = state.maskRegions.iterator();
                    for (; iterator.hasNext(); ) {
                        Bounds current = (Bounds)iterator.next();

                        Bounds region = tempBounds3;
                        region.set(current);
                        region.intersect(bounds);
                        if (region.hasArea()) {
                            applyLayerPoint(state, region);
                        }
                    }
                    iterator.delete();
                    iterator = null;
                }
            }
        }

        if (state.occluding) {
            applyLayerLoop(state, bounds);
        }
    }

    private void applyLayerPoint(LayerState state, Bounds bounds) {
        if (state == null) {
            return;
        }
        if (!state.clipping) {
            return;
        }
        if (!state.boundsReady) {
            return;
        }
        if (!state.pendingRedraw) {
            return;
        }

        Bounds current = tempBounds;
        current.set(bounds);
        current.intersect(state.visibleArea);
        if (!current.hasArea()) {
            return;
        }

        if (state.clipping) {
            if (state.clipSurface != null) {
                blendLayer(state.area, getBlend(), current);

                Canvas canvas = getCanvas();
                PaintBase batch = getBatchBuffer();

                Animation ring = null;
                if (state.outputSurface != null) {
                    ring = state.outputSurface;
                }
                if (ring == null) {
                    ring = state.clipSurface;
                }

                if (!SceneView.skipClipDraw) {
                    drawClip(ring, canvas, batch, current);
                    invalidateArea(current);
                }
            }
        }
    }
    private void applyLayerLoop(LayerState state, Bounds bounds) {
        if (!state.occluding) {
            return;
        }

        ObjectIterator iterator = state.occluders.iterator();
        for (; ;) {
            LayerBase layer = (LayerBase)state.occluders.next(iterator);
            if (layer == null) {
                break;
            }

            LayerState other = layer.stateFor(true);
            if (other == null) {
                continue;
            }

            if (!other.occluded) {
                continue;
            }
            if (!other.occlusionReady) {
                continue;
            }
            if (!other.occlusionArea.hasArea()) {
                continue;
            }

            Bounds current = tempBounds;
            current.set(bounds);
            current.intersect(other.occlusionArea);

            drawLayerBlock(state, current, other.occlusionSource, other.occlusionMask, other.paintFilter, other.rotationDegrees, other.scaleX, other.scaleY, false);
        }
        iterator.delete();
        iterator = null;
    }
    private void applyBoundsPoint(LayerState state, Bounds bounds) {
        if (!state.occluded) {
            return;
        }

        if (state.ownOcclusion && state.occlusionReady) {
            if (!state.occlusionArea.hasArea()) {
                return;
            }

            Bounds current = tempBounds;
            current.set(bounds);
            current.intersect(state.occlusionArea);
            if (!current.hasArea()) {
                return;
            }

            drawLayerBlock(state, current, state.occlusionSource, state.occlusionMask, state.paintFilter, state.rotationDegrees, state.scaleX, state.scaleY, true);
        }
    }

    private void drawLayerBlock(LayerState state, Bounds output, Bounds region, Animation input, Paint matrix, float rot, float xScale, float yScale, boolean ownHandle) {
        blendLayer(region, matrix, output);

        Canvas canvas = getCanvas();
        PaintBase batch = getBatchBuffer();

        if (!SceneView.skipBlockDraw) {
            drawLayerFloat(input, canvas, batch, rot, xScale, yScale, output);
            invalidateArea(output);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Вызовы для наследников

    protected void onAttach(){}
    protected void onDetach(){}
    protected void updateTransformState() {
        notifyChanged();
        refresh();
    }
    protected void updateSceneScale() {
        notifyChanged();
        refresh();
    }
    protected void updateSceneOffsets() {
        refresh();
    }
    protected void refreshOnAttach() {
        refresh();
    }

    protected void onLayerInit(){}
    protected void onLayerRelease(){}

    protected void onRefresh(){}

    protected void onPrepare(){}
    protected void onFinish(){}

    protected void drawLayer(Canvas canvas, Paint paint, Bounds bounds) {}
    protected void drawClip(Animation clip, Canvas canvas, Paint paint, Bounds bounds) {}
    protected void drawLayerFloat(Animation clip, Canvas canvas, Paint paint, float rotation, float scaleX, float scaleY, Bounds bounds) {}

    protected void onUpdate(){}

    protected void drawClipRegion(Animation clip, Bounds region, Bounds bounds) {}

    protected void onMaskStep(Bounds bounds) {}

    public final void disposeHandles() {
        if (handleList != null) {
            handleList.clear();
        }
    }

    /**
     * Пометить рамку указанной области как устаревшую
     *
     * @param bounds - непригодная область
     */
    public final void invalidateArea(Bounds bounds) {
        if (!host.tracksDamage(this)) {
            return;
        }

        int x1 = bounds.left;
        int y1 = bounds.top;
        int x2 = bounds.right;
        int y2 = bounds.bottom;
        Bounds clip = host.getViewBounds();
        if (clip != null) {
            int x12 = clip.left;
            int y12 = clip.top;
            int x22 = clip.right;
            int y22 = clip.bottom;

            if (x1 < x12) {
                x1 = x12;
            }
            if (x2 > x22) {
                x2 = x22;
            }
            if (y1 < y12) {
                y1 = y12;
            }
            if (y2 > y22) {
                y2 = y22;
            }
        }
        x2--;
        if (x2 < x1) {
            x2 = x1;
        }
        y2--;
        if (y2 < y1) {
            y2 = y1;
        }

        if (x1 + 1 >= x2
                || y1 + 1 >= y2) {
            invalidateRect(x1, y1, x1 + 1, y1 + 1);
        } else {
            // Верхняя, нижняя, левая и правая стороны рамки
            invalidateRect(x1, y1, x2 + 1, y1 + 1);
            invalidateRect(x1, y2, x2 + 1, y2 + 1);
            invalidateRect(x1, y1 + 1, x1 + 1, y2);
            invalidateRect(x2, y1 + 1, x2 + 1, y2);
        }
    }
    /**
     * Пометить указанную область как устаревшую
     *
     * @param x1 - левая граница
     * @param y1 - верхняя граница
     * @param x2 - правая граница
     * @param y2 - нижняя граница
     */
    public final void invalidateRect(int x1, int y1, int x2, int y2) {
        if (!host.supportsRender()) {
            return;
        }

        if (loadRequest == null) {
            return;
        }

        Bounds clip = host.getViewBounds();
        if (clip != null) {
            int x12 = clip.left;
            int y12 = clip.top;
            int x22 = clip.right;
            int y22 = clip.bottom;

            if (x1 < x12) {
                x1 = x12;
            }
            if (x2 > x22) {
                x2 = x22;
            }
            if (y1 < y12) {
                y1 = y12;
            }
            if (y2 > y22) {
                y2 = y22;
            }
        }
        if (x2 <= x1
                || y2 <= y1) {
            return;
        }

        if (host.usesRenderQueue()) {
            final neat.system.graphics.renderer.RenderObject renderer = host.obtainRenderRequest();
            renderer.setSource(loadRequest.getImage());

            renderer.setSize(x2 - x1, y2 - y1);
            Bounds offset = host.getViewOffset();
            if (offset != null) {
                x1 += offset.left;
                y1 += offset.top;
            }
            renderer.setPosition(x1, y1);

            renderer.setLevel(1);

            renderer.setVisible(true);
            handleList.add(renderer);
        } else if (host.usesDamageMap()) {
            host.getDamageMap().mark(x1, y1, x2, y2, drawKey);
        }
    }
    public final int getBlockIndex(int stripe) {
        return 0;
    }

    public abstract void delete();

    @Override
    public void reuse() {
        visible = true;
        enabled = true;

        masked = false;

        resetHandles();
        applySource();

        resetPending();

        prepared = false;
        registered = false;
    }

    @Override
    public void recycle() {
        releaseSource();

        releasePending();

        releaseTransforms();

        clearHandles();

        host.removeItem(this);

        if (device != null) {
            device.delete();
            device = null;
        }
        host = null;
    }

    public static boolean debugEnabled;

    private static String[] messages;

    static {
        String[] encoded = {"?!\\O\u0010vs\u0010", "}nD\u000E\u0000}!Q\u000E\u001BvoTK\u001B3qQ]\u001A", "fo[@\u0006do\u0010F\u0008}e\\KI", "rmBK\u0008wx\u0010O\u001Dg`SF\u000Cw;\u0010", "}nD\u000E\u0008guQM\u0001ve\n\u000E", "vl@Z\u00103nSM\u0005frYA\u00073lQ]\u0002)!", "r!CZ\u0008gd\u0010M\u0008}o_ZIqd\u0010L\u0006gi\u0010J\u000Ccd^J\u000C}u\u0010O\u0007w!_M\n\u007FtTK\r", "vl@Z\u00103eU^\u000C}eU@\nj!]O\u001Ax;\u0010", "\u007F`IK\u001B3o_ZIcsU^\u0008adT", "}n\u0010J\u000CehSK", "wdFG\nv!QB\u001Bv`TWI`dD"};
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            decoded[i] = decode(encoded[i]);
        }
        messages = decoded;
    }

    // Снимает XOR-маску с закодированной строки
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 19;
                    break;
                case 1:
                    mask = 1;
                    break;
                case 2:
                    mask = 48;
                    break;
                case 3:
                    mask = 46;
                    break;
                default:
                    mask = 105;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
