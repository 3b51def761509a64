package app.effect2;

public abstract class ComponentNode extends PooledElement {
    private static neat.system.ObjectPool pool;

    private boolean visible;

    protected app.scene.LayerBase primaryHandle = null;
    private boolean selected;

    private char primaryKey;
    protected app.scene.LayerBase secondaryHandle = null;

    private boolean tertiaryEnabled;
    private char tertiaryKey;
    protected app.scene.LayerBase tertiaryHandle = null;

    private boolean needsRefresh;
    private boolean needsLayout;

    private static Class classRef;
    private static String className;

    /** the board the element plays on (set by the element's factory) */
    protected Board board = null;
    /** makes the element's layers: its chain's (null while it has none) */
    protected LayerManager layerManager = null;
    /** the drawing order of the element's layers: its index in its chain */
    protected int order;

    /** @return the element before this one in its chain, null if none */
    public final LinkedEffectNode getParent() {
        return findPrevSibling();
    }

    public final boolean hasParent() {
        return isPrevActive();
    }

    /** @return the element after this one in its chain, null if none */
    public final LinkedEffectNode getGrandParent() {
        return findNextSibling();
    }

    public final boolean hasGrandParent() {
        return isNextActive();
    }

    protected final void setVisible2(boolean newValue) {
        if (visible != newValue) {
            visible = newValue;
            markNeedsLayout();
        }
    }

    protected final void attachPrimary() {
        detachPrimary();
        if (layerManager == null || !visible) return;
        primaryHandle = layerManager.newPrimaryLayer(this);
        applyPrimary();
        updatePrimary();
    }

    protected final void detachPrimary() {
        if (primaryHandle != null) {
            if (layerManager != null) {
                layerManager.releasePrimaryLayer(primaryHandle);
            }
            primaryHandle = null;
        }
    }

    private void applyPrimary() {
        if (primaryHandle == null || layerManager == null) return;

        renderWithAnchor(primaryHandle, true, layerManager.getRenderState());
    }

    private void updatePrimary() {
        if (primaryHandle == null) return;
        primaryHandle.setOrder(order);
    }


    protected final void setSelected(boolean newValue) {
        if (selected != newValue) {
            selected = newValue;
            markNeedsRefresh();
        }
    }

    protected final void setPrimaryKey(char value) {
        if (primaryKey != value) {
            primaryKey = value;
            markNeedsRefresh();
        }
    }

    protected final char getPrimaryKey() { return primaryKey; }

    protected final void attachSecondary() {
        detachSecondary();
        if (layerManager == null || !selected) return;
        secondaryHandle = layerManager.newSecondaryLayer(this);
        applySecondary();
        updateSecondary();
    }

    protected final void detachSecondary() {
        if (secondaryHandle != null) {
            if (layerManager != null) {
                layerManager.releaseSecondaryLayer(secondaryHandle);
            }
            secondaryHandle = null;
        }
    }

    private void applySecondary() {
        if (secondaryHandle == null || layerManager == null) return;

        renderWithVertical(secondaryHandle, true, layerManager.getRenderState());
    }

    private void updateSecondary() {
        if (secondaryHandle == null) return;
        secondaryHandle.setOrder(order);
    }


    protected final void setTertiaryEnabled(boolean newValue) {
        if (tertiaryEnabled != newValue) {
            tertiaryEnabled = newValue;
            markNeedsLayout();
        }
    }

    protected final void setTertiaryKey(char value) {
        if (tertiaryKey != value) {
            tertiaryKey = value;
            markNeedsLayout();
        }
    }

    protected final char getTertiaryKey() { return tertiaryKey; }

    protected final void attachTertiary() {
        detachTertiary();
        if (layerManager == null || !tertiaryEnabled) return;
        tertiaryHandle = layerManager.newTertiaryLayer(this);
        applyTertiary();
        updateTertiary();
    }

    protected final void detachTertiary() {
        if (tertiaryHandle != null) {
            if (layerManager != null) {
                layerManager.releaseTertiaryLayer(tertiaryHandle);
            }
            tertiaryHandle = null;
        }
    }

    private void applyTertiary() {
        if (tertiaryHandle == null || layerManager == null) return;

        renderWithAnchor(tertiaryHandle, true, layerManager.getRenderState());
    }

    private void updateTertiary() {
        if (tertiaryHandle == null) return;
        tertiaryHandle.setOrder(order);
    }

    final void invalidate() { invalidateAll(); }

    private void invalidateAll() {
        markNeedsRefresh();
        markNeedsLayout();
    }

    // 同时标记 getGrandParent() 返回的组件需要重新布局
    private void markNeedsRefresh() {

        needsRefresh = true;

        LinkedEffectNode grandParent = getGrandParent();
        if (grandParent instanceof ComponentNode) {
            ((ComponentNode) grandParent).needsLayout = true;
        }
    }

    // 同时标记 getParent() 返回的组件需要刷新
    private void markNeedsLayout() {
        needsLayout = true;

        LinkedEffectNode parent = getParent();
        if (parent instanceof ComponentNode) {
            ((ComponentNode) parent).needsRefresh = true;
        }
    }


    private void refreshLayers() {
        updateRefresh();
        updateLayout();
    }

    private boolean showSecondary() {
        if (!selected || layerManager == null) return false;

        LinkedEffectNode grandParent = getGrandParent();
        if (!(grandParent instanceof ComponentNode)) return false;

        ComponentNode grandParentNode = (ComponentNode) grandParent;

        return hasGrandParent() ? (!grandParentNode.visible && grandParentNode.tertiaryEnabled) :
                grandParentNode.tertiaryEnabled;
    }

    private void updateRefresh() {
        if (!needsRefresh) return;
        if (layerManager == null) return;
        needsRefresh = false;

        boolean show = showSecondary();

        if (show) {
            attachSecondary();
        } else {
            detachSecondary();
        }
    }

    private void updateLayout() {
        if (!needsLayout) return;
        if (layerManager == null) return;
        needsLayout = false;

        boolean showPrimary = false;
        boolean showTertiary = false;

        LinkedEffectNode parent = getParent();
        if (parent instanceof ComponentNode && ((ComponentNode) parent).selected) {
            if (hasParent()) {
                if (visible) {
                    showPrimary = true;
                } else if (tertiaryEnabled) {
                    showTertiary = true;
                }
            } else {
                if (tertiaryEnabled) {
                    showTertiary = true;
                }
            }
        }

        if (showPrimary) {
            attachPrimary();
        } else {
            detachPrimary();
        }

        if (showTertiary) {
            attachTertiary();
        } else {
            detachTertiary();
        }
    }

    protected void onChanged() {
        super.onChanged();
        applyPrimary();
        applySecondary();
        applyTertiary();
    }

    protected void onVisibilityChanged() {
        super.onVisibilityChanged();
        updatePrimary();
        updateSecondary();
        updateTertiary();
    }

    protected void onStart() {
        super.onStart();
        markNeedsRefresh();
    }

    protected void onStop() {
        super.onStop();
        markNeedsRefresh();
    }

    protected void onActivated() {
        super.onActivated();
        markNeedsLayout();
    }

    protected void onDeactivated() {
        super.onDeactivated();
        markNeedsLayout();
    }

    protected void onPrepare() {
        super.onPrepare();
        layerManager = manager == null ? null : manager.getLayers();
        order = managerIndex;
        refreshLayers();
    }

    /**
     * 从对象池取出组件.
     * @param board 游戏板.
     * @param parent 要关联的注册表.
     * @return 通过对象池创建的组件对象.
     */
    public static ComponentNode create(app.effect2.Board board, EffectRegistry parent)
    {
        ComponentNode node = (ComponentNode) pool.obtain();
        node.board = board;
        node.attach(parent);
        return node;
    }

    public void delete() { pool.release(this); }

    public void reuse() {
        super.reuse();

        needsRefresh = true;
        needsLayout = true;

        visible = false;

        selected = false;

        tertiaryEnabled = false;

        primaryKey = 'a';
        tertiaryKey = 'a';
    }

    public void recycle() {
        detachPrimary();
        detachSecondary();
        detachTertiary();
        super.recycle();
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static {
        char[] c = "0D_E\u00077RJ\u0008\u0016c\u001Al\u0004\u0017?@J\u0019".toCharArray();
        int i = 0;
        do {
            switch (i % 5) {
                case 0:
                    c[i] ^= 81;
                    break;
                case 1:
                    c[i] ^= 52;
                    break;
                case 2:
                    c[i] ^= 47;
                    break;
                case 3:
                    c[i] ^= 107;
                    break;
                default:
                    c[i] ^= 98;
                    break;
            }
            i++;
        } while (i < c.length);
        className = new String(c).intern();
        pool = new neat.system.ObjectPool(classRef != null ? classRef : (classRef = loadClass(className)));
    }
}
