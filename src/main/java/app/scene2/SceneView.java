package app.scene2;

import app.view.Listener;
import app.view.View;
import app.view.ViewGraph;
import app.view.ViewOwner;
import neat.dump.core.Command;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import neat.crypt.ByteSource;
import neat.crypt.ObjectMap;
import neat.crypt.ObjectIterator;
import neat.crypt.ObjectList;
import neat.crypt.PacketCodec;
import neat.crypt.ServerSession;
import neat.geom.Matrix4;
import neat.system.Engine;
import neat.system.Poolable;
import neat.system.graphics.renderer.RenderHandle;
import neat.system.graphics.renderer.RenderLayer;
import neat.system.graphics.renderer.RenderObject;
import neat.system.graphics.renderer.SceneRenderer;
import neat.system.input.InputDevice;

/**
 * Base scene: views, layers, overlays, cached images and the trial timer.
 */
public abstract class SceneView implements Poolable {

    private Engine engine = null;
    private ViewGraph graph = null;
    private boolean altEpoch;

    private long lastStamp;
    private ByteSource prefix = null;
    private ByteSource firstKey = null;
    private ByteSource secondKey = null;
    private ObjectMap handleCache = null;
    private ObjectMap textureCache = null;
    private ObjectMap viewCache = null;
    private ObjectList overlays = null;
    private boolean paused;
    private int sentCount;
    private SceneQueue messageQueue = null;
    private long remainingTicks;
    private long lastTick;

    private static final int CODE_5000 = 5000;
    private static final int CODE_5010 = 5010;
    private static final int CODE_5011 = 5011;
    private static final int CODE_5020 = 5020;
    private static final int CODE_5021 = 5021;
    private static final int CODE_5030 = 5030;
    private static final int CODE_5031 = 5031;
    private static final int CODE_5032 = 5032;
    private static final int CODE_5033 = 5033;
    private static final int CODE_5040 = 5040;
    private static final int CODE_5041 = 5041;
    private static final int CODE_5050 = 5050;
    private static final int CODE_5051 = 5051;
    private static final int CODE_5060 = 5060;
    private static final int CODE_5061 = 5061;
    private static final int CODE_5062 = 5062;
    private static final int CODE_5063 = 5063;
    private static final int CODE_5070 = 5070;
    private static final int CODE_5071 = 5071;
    private static final int CODE_5080 = 5080;
    private static final int CODE_5081 = 5081;
    private static final int CODE_5090 = 5090;
    private static final int CODE_5091 = 5091;
    private static final int CODE_5100 = 5100;
    private static final int CODE_5101 = 5101;
    private static final int CODE_5110 = 5110;
    private static final int CODE_5111 = 5111;
    private static final int CODE_5112 = 5112;
    private static final int CODE_5113 = 5113;
    private static final int CODE_5120 = 5120;
    private static final int CODE_5121 = 5121;
    private static final int CODE_5130 = 5130;
    private static final int CODE_5131 = 5131;
    private static final int CODE_5140 = 5140;
    private static final int CODE_5141 = 5141;
    private static final int CODE_5150 = 5150;
    private static final int CODE_5160 = 5160;
    private static final int CODE_5161 = 5161;
    private static final int CODE_5170 = 5170;
    private static final int CODE_5171 = 5171;
    private static final int CODE_5180 = 5180;
    private static final int CODE_5181 = 5181;
    private static final int CODE_5180_B = 5180;
    public static boolean demoMode = ((CODE_5180_B == CODE_5180)
            || (CODE_5180_B == CODE_5140) || (CODE_5180_B == CODE_5010));
    public static boolean checkEnabled = ((CODE_5180_B == CODE_5032)
            || (CODE_5180_B == CODE_5040));
    public static boolean fullscreen = false;
    public static boolean vsync = false;
    public static boolean windowed = false;
    public static final int scaleX = 2;
    public static final int scaleY = 518000 + scaleX;
    public static final int baseLayer = 0;
    public static final int originX = 0;
    public static final int originY = 1;
    public static final String titleText;
    public static final String subtitleText;
    public static final String baseTitleText;
    public static final String baseSubtitleText;
    public static boolean debugOverlay = false;
    public static boolean showGrid = false;
    public static boolean showBorders = false;
    public static boolean showLabels = false;
    public static final boolean useCache = false;
    public static final boolean useBatching = false;
    public static final boolean useSmoothing = false;
    public static final boolean useClipping = false;
    public static final boolean useAlpha = false;
    public static final int maxDepth = 0;
    public static final int minDepth = 0;
    public static final int startDepth = 0;
    public static final int endDepth = 0;
    public static final int stepDepth = 0;
    public static final int MODE_NONE = 0;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static boolean editMode = false;
    public static boolean hasBackground = false;
    public static boolean hasForeground = false;
    public static boolean hasOverlay = false;
    public static ByteSource backgroundKey = null;
    public static boolean timerEnabled = false;
    public static int timerMinutes = -1;
    public static String timerKeyName;
    public static boolean hintEnabled = false;
    public static int hintSeconds = -1;
    public static final boolean lockedFlag = false;
    public static final boolean alternateFlag = false;
    public static final ByteSource nullKey = null;
    public static final int defaultWidth = 80;
    public static final ByteSource emptyKey = null;
    public static boolean showHud = false;
    public static boolean showMiniMap = false;
    public static ByteSource miniMapKey = null;
    public static int miniMapSize = 80;
    public static ByteSource hudKey = null;
    public static boolean hasSidebar = false;
    public static ByteSource sidebarKey = null;
    public static final ByteSource toolbarKey;
    public static ByteSource statusKey = null;
    public static final boolean cursorVisible = true;
    public static final ByteSource cursorKey = null;
    public static final ByteSource selectionKey;
    public static final ByteSource focusKey;
    private static final long EPOCH_PRIMARY = 1105441211849L;
    private static final long EPOCH_SECONDARY = 1104577211849L;
    private static final ByteSource timerKey;
    private static final long MODULUS = 139L;
    private static final long MULTIPLIER = 73L;
    private static final long ROUNDS = 4;
    public static boolean debugMode = false;

    static {
        baseTitleText = decodeString(xorChars("\u007F\u0004|g"));
        baseSubtitleText = decodeString(xorChars("|\u0000|m\u0007N\u0000cqNW\u000B"));
        titleText = baseTitleText;
        subtitleText = baseSubtitleText;

        switch (CODE_5180_B) {
            case CODE_5010:
            case CODE_5140:
            case CODE_5180:
                debugOverlay = true;
                showGrid = true;
                showBorders = true;
                showLabels = false;
                break;
            default:
                debugOverlay = false;
                showGrid = false;
                showBorders = false;
                showLabels = false;
                break;
        }

        switch (CODE_5180_B) {
            case CODE_5010:
            case CODE_5011:
            case CODE_5180:
            case CODE_5181:
                editMode = false;
                break;
            case CODE_5040:
                editMode = true;
                break;
            default:
                editMode = false;
                break;
        }

        switch (CODE_5180_B) {
            default:
                hasBackground = false;
                hasForeground = false;
                hasOverlay = false;
                backgroundKey = null;
                break;
            case CODE_5010:
            case CODE_5020:
            case CODE_5030:
            case CODE_5032:
            case CODE_5040:
            case CODE_5060:
            case CODE_5062:
            case CODE_5070:
            case CODE_5080:
            case CODE_5100:
            case CODE_5110:
            case CODE_5112:
            case CODE_5120:
            case CODE_5130:
            case CODE_5140:
            case CODE_5150:
                hasBackground = true;
                hasForeground = true;
                hasOverlay = true;
                backgroundKey = ByteSource.fromString(decodeString(xorChars("")));
                break;
            case CODE_5033:
            case CODE_5050:
            case CODE_5090:
            case CODE_5160:
            case CODE_5170:
                hasBackground = true;
                hasForeground = true;
                hasOverlay = false;
                backgroundKey = null;
                break;
            case CODE_5180:
                hasBackground = true;
                hasForeground = true;
                hasOverlay = true;
                backgroundKey = ByteSource.fromString(decodeString(xorChars("Z\u0004ri@J\ndlC")));
                break;
            case 10000000:
                hasBackground = true;
                hasForeground = true;
                hasOverlay = false;
                backgroundKey = null;
                break;
        }

        switch (CODE_5180_B) {
            case CODE_5010:
                timerEnabled = true;
                timerMinutes = 60;
                timerKeyName = decodeString(xorChars(""));
                break;
            case CODE_5040:
                timerEnabled = true;
                timerMinutes = 150;
                timerKeyName = decodeString(xorChars(""));
                break;
            case CODE_5140:
                timerEnabled = true;
                timerMinutes = 60;
                timerKeyName = decodeString(xorChars(""));
                break;
            case CODE_5180:
                timerEnabled = true;
                timerMinutes = 60;
                timerKeyName = decodeString(xorChars("L\u0017xcKl\u000C|g"));
                break;
            default:
                timerEnabled = false;
                timerMinutes = -1;
                timerKeyName = decodeString(xorChars(""));
                break;
        }

        switch (CODE_5180_B) {
            case CODE_5010:
            case CODE_5140:
            case CODE_5180:
                hintEnabled = false;
                hintSeconds = 27;
                break;
            case CODE_5040:
                hintEnabled = true;
                hintSeconds = 35;
                break;
            default:
                hintEnabled = false;
                hintSeconds = -1;
                break;
        }

        switch (CODE_5180_B) {
            default:
                showHud = false;
                showMiniMap = false;
                miniMapKey = null;
                miniMapSize = 80;

                hudKey = null;
                break;

            case CODE_5040:
                showHud = true;
                showMiniMap = true;
                miniMapKey = ByteSource.fromString(decodeString(xorChars("")));
                miniMapSize = 80;

                hudKey = ByteSource.fromString(decodeString(xorChars("")));
                break;

            case CODE_5030:
                showHud = false;
                showMiniMap = false;
                miniMapKey = null;
                miniMapSize = 80;

                hudKey = null;
                break;
        }

        toolbarKey = ByteSource.fromString(decodeString(xorChars("L\n~nEY\u0017")));

        switch (CODE_5180_B) {
            case CODE_5021:
                hasSidebar = true;
                sidebarKey = ByteSource.fromString(decodeString(xorChars("")));
                statusKey = ByteSource.fromString(decodeString(xorChars("")));
                break;
            case CODE_5031:
                hasSidebar = true;
                sidebarKey = ByteSource.fromString(decodeString(xorChars("")));
                statusKey = ByteSource.fromString(decodeString(xorChars("")));
                break;
            case CODE_5061:
                hasSidebar = true;
                sidebarKey = ByteSource.fromString(decodeString(xorChars("")));
                statusKey = ByteSource.fromString(decodeString(xorChars("")));
                break;
            case CODE_5091:
                hasSidebar = true;
                sidebarKey = ByteSource.fromString(decodeString(xorChars("")));
                statusKey = ByteSource.fromString(decodeString(xorChars("")));
                break;
            case CODE_5101:
                hasSidebar = true;
                sidebarKey = ByteSource.fromString(decodeString(xorChars("")));
                statusKey = ByteSource.fromString(decodeString(xorChars("")));
                break;
            case CODE_5111:
                hasSidebar = true;
                sidebarKey = ByteSource.fromString(decodeString(xorChars("")));
                statusKey = ByteSource.fromString(decodeString(xorChars("")));
                break;
            case CODE_5113:
                hasSidebar = true;
                sidebarKey = ByteSource.fromString(decodeString(xorChars("")));
                statusKey = ByteSource.fromString(decodeString(xorChars("")));
                break;
            case CODE_5131:
                hasSidebar = true;
                sidebarKey = ByteSource.fromString(decodeString(xorChars("")));
                statusKey = ByteSource.fromString(decodeString(xorChars("")));
                break;
            case CODE_5141:
                hasSidebar = true;
                sidebarKey = ByteSource.fromString(decodeString(xorChars("")));
                statusKey = ByteSource.fromString(decodeString(xorChars("")));
                break;
            case CODE_5161:
                hasSidebar = true;
                sidebarKey = ByteSource.fromString(decodeString(xorChars("")));
                statusKey = ByteSource.fromString(decodeString(xorChars("")));
                break;
            case CODE_5171:
                hasSidebar = true;
                sidebarKey = ByteSource.fromString(decodeString(xorChars("")));
                statusKey = ByteSource.fromString(decodeString(xorChars("")));
                break;
            case CODE_5181:
                hasSidebar = true;
                sidebarKey = ByteSource.fromString(decodeString(xorChars("")));
                statusKey = ByteSource.fromString(decodeString(xorChars("")));
                break;
            default:
                hasSidebar = false;
                sidebarKey = null;
                statusKey = null;
                break;
        }

        selectionKey = ByteSource.fromString(decodeString(xorChars("K\u0000}gDL\u000C~l")));
        focusKey = ByteSource.fromString(decodeString(xorChars("^\nrwT")));

        timerKey = ByteSource.fromString(timerKeyName);
    }

    public long getTrialUnits() {
        long units = 1L;
        try {
            if (!checkEnabled) {
                return 0;
            }
            Engine engine = lookup(decodedStrings[7]);
            Field[] fields = engine.getClass().getFields();
            // the engine's volatile field holds a timestamp; count whole periods since the epoch
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                if (Modifier.isVolatile(field.getModifiers())) {
                    long value = field.getLong(engine);
                    long delta;
                    if (altEpoch) {
                        if (value < EPOCH_PRIMARY) {
                            return 0;
                        }
                        delta = value - EPOCH_PRIMARY;
                    } else {
                        if (value < EPOCH_SECONDARY) {
                            return 0;
                        }
                        delta = value - EPOCH_SECONDARY;
                    }
                    units = 1L + delta / 88137197;
                }
            }
            return units;
        } catch (Throwable t) {
        }
        return units;
    }

    public void setEngine(Engine engine) {
        if (this.engine != null) {
            throw new RuntimeException(decodedStrings[9] + engine);
        }
        this.engine = engine;
    }

    public boolean hasEngine() {
        return engine != null;
    }

    public void detachEngine(Engine engine) {
        if (this.engine == null) {
            throw new RuntimeException(decodedStrings[2]);
        }
        if (this.engine != engine) {
            throw new RuntimeException(decodedStrings[1]
                    + this.engine + decodedStrings[0] + engine);
        }
        this.engine = null;
    }

    public Engine lookup(Object token) {
        if (engine == null) {
            throw new RuntimeException(decodedStrings[2]);
        }
        return engine.getService(token);
    }

    public SceneRenderer getRenderer() {
        if (engine == null) {
            throw new RuntimeException(decodedStrings[2]);
        }
        return (SceneRenderer) engine.getService(SceneRenderer.ownerToken);
    }

    /** @return whether the renderer draws through the graphics hardware (not the software back end) */
    public boolean isAccelerated() {
        return !(neat.system.graphics.GraphicsContext.current() instanceof neat.system.graphics.SoftwareGraphics);
    }

    public InputDevice getSound() {
        if (engine == null) {
            throw new RuntimeException(decodedStrings[2]);
        }
        return (InputDevice) engine.getService(InputDevice.ownerToken);
    }

    protected ViewGraph getGraph() {
        return graph;
    }

    public View newView(Command command) {
        if (this instanceof ViewOwner) {
            return graph.createOwnedView(command, (ViewOwner) this);
        }
        return graph.createView(command);
    }

    public void loadTree(neat.crypt.dump.DumpList dump) {
        ObjectIterator iter = dump.entries();
        while (iter.hasNext()) {
            neat.crypt.dump.Handle entry = (neat.crypt.dump.Handle) iter.next();
            neat.crypt.dump.Shadow node = entry.load();
            if (node instanceof Command) {
                Command cmd = (Command) node;
                newView(cmd);
            } else if (node != null) {
                node.delete();
            }
        }
        iter.delete();
    }

    public void attachView(View newView) {
        graph.addView(newView);
    }

    public void removeKey(ByteSource key) {
        graph.removeView(key);
    }

    public void clearAll() {
        graph.clear();
    }

    public boolean hasKey(ByteSource key) {
        return graph.contains(key);
    }

    public View getView(ByteSource key) {
        return graph.getView(key);
    }

    public ObjectIterator getIterator(ByteSource key) {
        return graph.viewsOf(key);
    }

    public ObjectIterator getKeys() {
        return graph.keys();
    }

    public void flush() {
        graph.flush();
    }

    public void endFrame() {
        graph.endFrame();
    }

    public boolean isReady() {
        return graph.isReady();
    }

    public void addListener(Listener listener) {
        graph.addListener(listener);
    }

    public void removeListener(Listener listener) {
        graph.removeListener(listener);
    }

    public void setTiming(boolean altEpoch, long stamp) {
        this.altEpoch = altEpoch;
        this.lastStamp = stamp;
    }

    public boolean isAltEpoch() {
        return altEpoch;
    }

    public long getStamp() {
        return lastStamp;
    }

    public void setPrefix(ByteSource prefix) {
        if (this.prefix != null) {
            this.prefix.delete();
            this.prefix = null;
        }
        if (prefix != null) {
            this.prefix = prefix.copy();
        }
    }

    public ByteSource getPrefix() {
        return prefix;
    }

    public void setPath(ByteSource firstKey, ByteSource secondKey) {
        if (this.firstKey != null) {
            this.firstKey.delete();
            this.firstKey = null;
        }
        if (firstKey != null) {
            this.firstKey = firstKey.copy();
        }

        if (this.secondKey != null) {
            this.secondKey.delete();
            this.secondKey = null;
        }
        if (secondKey != null) {
            this.secondKey = secondKey.copy();
        }
    }

    public ByteSource getFirstKey() {
        return firstKey;
    }

    public ByteSource getSecondKey() {
        return secondKey;
    }

    private void syncHandles() {
        SceneRenderer renderer = getRenderer();
        ObjectIterator iter = handleCache.keys();
        while (iter.hasNext()) {
            ByteSource key = (ByteSource) iter.next();
            RenderHandle handle = (RenderHandle) handleCache.get(key);
            renderer.releaseImage(handle);
        }
        iter.delete();
        handleCache.clear();

        iter = textureCache.keys();
        while (iter.hasNext()) {
            ByteSource key = (ByteSource) iter.next();
            RenderHandle handle = (RenderHandle) textureCache.get(key);
            renderer.releaseTexture(handle);
        }
        iter.delete();
        textureCache.clear();
    }

    public RenderHandle getHandle(ByteSource resource, ByteSource anchorResource,
            int layer, boolean wxPerspective) {
        ByteSource tmpKey = PacketCodec.resolve(resource, prefix);
        RenderHandle handle = (RenderHandle) handleCache.get(tmpKey);
        if (handle == null) {
            handle = getRenderer().loadImage(tmpKey, layer);
            handleCache.put(tmpKey.copy(), handle);
        }
        tmpKey.delete();
        handle.retain();
        handle.setFiltering(wxPerspective);

        if (anchorResource != null) {
            RenderHandle anchorHandle = getHandle(anchorResource, null, -1, true);
            if (anchorHandle != null) {
                anchorHandle.retain();
                handle.setAnchor(anchorHandle);
            }
        }

        return handle;
    }

    public void requireHandle(ByteSource resource) {
        RenderHandle handle = (RenderHandle) handleCache.get(resource);
        if (handle == null) {
            throw new RuntimeException(decodedStrings[10] + resource);
        }
        disposeHandle(handle);
    }

    public void disposeHandle(RenderHandle handle) {
        getRenderer().releaseImage(handle);
    }

    public RenderHandle getHandleCached(ByteSource resource, ByteSource anchorResource,
            int layer, boolean wxPerspective) {
        return loadHandle(resource, anchorResource, layer, wxPerspective, false);
    }

    private RenderHandle loadHandle(ByteSource resource, ByteSource anchorResource,
            int layer, boolean wxPerspective, boolean useCache) {
        ByteSource tmpKey = PacketCodec.resolve(resource, prefix);
        RenderHandle handle = (RenderHandle) textureCache.get(tmpKey);
        if (handle != null) {
            if (!useCache) {
                handle.setAutoRelease(false);
            }
        } else {
            handle = getRenderer().loadTexture(tmpKey, layer);
            if (handle != null) {
                textureCache.put(tmpKey.copy(), handle);
                handle.setAutoRelease(useCache);
            }
        }
        tmpKey.delete();
        if (handle == null) {
            return null;
        }
        handle.retain();
        handle.setFiltering(wxPerspective);

        if (anchorResource != null) {
            RenderHandle anchorHandle = getHandleCached(anchorResource, null, -1, true);
            if (anchorHandle != null) {
                anchorHandle.retain();
                handle.setAnchor(anchorHandle);
            }
        }

        handle.prepare();
        return handle;
    }

    public void freeHandle(RenderHandle handle) {
        if (!handle.isRetained()) {
            ByteSource key = handle.getKey();
            if (key == null) {
                throw new RuntimeException(decodedStrings[6] + handle);
            }
            textureCache.remove(key);
            getRenderer().releaseTexture(handle);
        }
    }

    private void freeHandleIfLoose(RenderHandle handle) {
        if (!handle.isRetained() && handle.isAutoRelease()) {
            ByteSource key = handle.getKey();
            if (key != null) {
                textureCache.remove(key);
            }
            getRenderer().releaseTexture(handle);
        }
    }

    // loads a sprite's texture once and frees it again, reporting whether it could be loaded
    public boolean probeTexture(neat.crypt.dump.Shadow node, boolean force) {
        if (node == null) {
            return false;
        }
        boolean release = true;
        getRenderer();
        boolean loaded = false;
        try {
            if (node instanceof app.scene2.node.SpriteNode) {
                app.scene2.node.SpriteNode sprite = (app.scene2.node.SpriteNode) node;
                if (sprite.resource != null) {
                    RenderHandle handle = loadHandle(sprite.resource, sprite.anchor,
                            sprite.layer, sprite.filtering, false);
                    if (handle != null) {
                        loaded = true;
                        if (release) {
                            freeHandle(handle);
                        }
                    }
                }
            }
        } catch (Throwable t) {
            loaded = false;
        }
        node.delete();
        return loaded;
    }

    public RenderHandle renderTree(RenderHandle outHandle, int absX, int absY,
            float absOpacity, app.scene2.node.ChildEntry entryProps, app.scene2.node.GroupNode groupProps,
            boolean allowAnchor, int targetW, int targetH, int layer, boolean useCache) {
        if (groupProps == null) {
            return null;
        }
        if (groupProps.children == null) {
            return null;
        }

        int totalWidth = -1;
        int totalHeight = -1;

        boolean childDeclared = true;
        neat.crypt.ObjectMap childReady = neat.crypt.ObjectMap.obtain();
        if (groupProps.children != null) {
            ObjectIterator childIter = groupProps.children.iterator();
            while (childIter.hasNext()) {
                app.scene2.node.ChildEntry childProps = (app.scene2.node.ChildEntry) childIter.next();
                if (childProps == null) { continue; }

                Object child = null;
                if (childProps.resource != null) {
                    if (useCache) {
                        child = getHandle(childProps.resource, childProps.anchor, childProps.layer, true);
                    } else {
                        child = loadHandle(childProps.resource, childProps.anchor, childProps.layer, true, false);
                    }
                } else if (childProps.groupEntry != null) {
                    neat.crypt.dump.Shadow childNode = childProps.groupEntry.load();
                    if (!(childNode instanceof app.scene2.node.GroupNode)) {
                        throw new RuntimeException(decodedStrings[4] + childProps.groupEntry);
                    }
                    if (childDeclared) {
                        child = renderNode((app.scene2.node.GroupNode) childNode, true,
                                childProps.width, childProps.height, childProps.layer, useCache);
                        ((app.scene2.node.GroupNode) childNode).delete();
                    } else {
                        child = childNode;
                    }
                }

                if (child == null) { continue; }
                childReady.put(childIter.index(), child);
                if (!(child instanceof RenderHandle)) { continue; }

                RenderHandle childHandle = (RenderHandle) child;

                if (targetW <= 0 || targetH <= 0) {
                    int srcX = childProps.x + absX;
                    int srcY = childProps.y + absY;
                    int itemW;
                    int itemH;

                    if (childProps.width > 0 && childProps.height > 0) {
                        itemW = childProps.width;
                        itemH = childProps.height;
                    } else if (childProps.clipWidth > 0 && childProps.clipHeight > 0) {
                        itemW = childProps.clipWidth;
                        itemH = childProps.clipHeight;
                    } else {
                        itemW = childHandle.getWidth();
                        itemH = childHandle.getHeight();
                    }

                    if (childProps.centered) {
                        srcX -= itemW / 2;
                        srcY -= itemH / 2;
                    }

                    int dstX = srcX + itemW;
                    int dstY = srcY + itemH;

                    if (totalWidth < 0 || totalWidth < dstX) {
                        totalWidth = dstX;
                    }
                    if (totalHeight < 0 || totalHeight < dstY) {
                        totalHeight = dstY;
                    }
                }

                childDeclared = false;
            }
            childIter.delete();
        }

        if (totalWidth < 0) {
            if (targetW < 0) {
                return null;
            }
            totalWidth = targetW;
        }
        if (totalHeight < 0) {
            if (targetH < 0) {
                return null;
            }
            totalHeight = targetH;
        }

        SceneRenderer renderer = getRenderer();

        Object renderOut = null;
        RenderHandle groupHandle = outHandle;
        if (groupHandle == null) {
            if (useCache) {
                groupHandle = renderer.createImage(totalWidth, totalHeight, layer);
            } else {
                groupHandle = renderer.createTexture(totalWidth, totalHeight, layer);
            }
        }
        groupHandle.setFiltering(true);
        if (groupProps.fillColor >= 0) {
            groupHandle.fillRect(0, 0, totalWidth, totalHeight, groupProps.fillColor);
        }
        groupHandle.prepare();

        if (groupProps.children != null) {
            ObjectIterator childIter = groupProps.children.iterator();
            while (childIter.hasNext()) {
                app.scene2.node.ChildEntry childProps = (app.scene2.node.ChildEntry) childIter.next();
                if (childProps == null) {
                    continue;
                }

                Object child = childReady.get(childIter.index());
                if (child == null) {
                    continue;
                }

                int dstX = childProps.x + absX;
                int dstY = childProps.y + absY;
                float opacity = childProps.opacity + absOpacity;

                if (child instanceof RenderHandle) {
                    RenderHandle childHandle = (RenderHandle) child;
                    int srcX, srcY, srcW, srcH;
                    int fullW = childHandle.getWidth();
                    int fullH = childHandle.getHeight();

                    if (childProps.clipWidth > 0 && childProps.clipHeight > 0) {
                        srcX = childProps.clipX;
                        srcY = childProps.clipY;
                        srcW = srcX + childProps.clipWidth;
                        srcH = srcY + childProps.clipHeight;

                        if (srcX < 0) {
                            srcX = 0;
                        }
                        if (srcY < 0) {
                            srcY = 0;
                        }
                        if (srcW > fullW) {
                            srcW = fullW;
                        }
                        if (srcH > fullH) {
                            srcH = fullH;
                        }
                    } else {
                        srcX = 0;
                        srcY = 0;
                        srcW = srcX + fullW;
                        srcH = srcY + fullH;
                    }

                    int desW, desH;

                    if (childProps.width > 0 && childProps.height > 0) {
                        desW = childProps.width;
                        desH = childProps.height;
                    } else {
                        desW = srcW - srcX;
                        desH = srcH - srcY;
                    }

                    if (childProps.centered) {
                        dstX -= desW / 2;
                        dstY -= desH / 2;
                    }

                    int endX = dstX + desW;
                    int endY = dstY + desH;

                    if (srcX >= srcW || srcY >= srcH || dstX >= endX || dstY >= endY) {
                        continue;
                    }

                    RenderHandle imgHandle;
                    if (childProps.effect == null) {
                        imgHandle = childHandle;
                    } else {
                        if (useCache) {
                            imgHandle = renderer.createCanvas(fullW, fullH);
                            imgHandle.setFiltering(true);
                            imgHandle.drawImage(childHandle, 0, 0, fullW, fullH, 0, 0, fullW, fullH);

                            RenderHandle anchorHandle = childHandle.getAnchor();
                            if (anchorHandle != null) {
                                imgHandle.setAnchor(anchorHandle);
                            }
                        } else {
                            imgHandle = renderer.copyTexture(childHandle);
                        }

                        Matrix4 lastMatrix = renderer.buildFilter(childProps.effect);
                        imgHandle.setEffect(renderer.createEffect(lastMatrix));
                        lastMatrix.delete();
                    }

                    if (childProps.blendScale == 1.0f && childProps.blendOffset == 0.0f) {
                        imgHandle.clearBlend();
                    } else {
                        imgHandle.setBlend(childProps.blendScale, childProps.blendOffset);
                    }

                    if (opacity == 0.0f && childProps.scaleX == 1.0f && childProps.scaleY == 1.0f) {
                        imgHandle.clearTransform();
                    } else {
                        imgHandle.setTransform(opacity, childProps.pivotX, childProps.pivotY,
                                childProps.skew, childProps.scaleX, childProps.scaleY, childProps.flip);
                    }

                    groupHandle.drawImage(imgHandle, dstX, dstY, endX, endY, srcX, srcY, srcW, srcH);

                    if (childProps.effect != null) {
                        if (useCache) {
                            renderer.releaseImage(imgHandle);
                        } else {
                            renderer.releaseTexture(imgHandle);
                        }
                    }
                } else if (child instanceof app.scene2.node.GroupNode) {
                    renderTree(groupHandle, dstX, dstY, opacity, childProps,
                            (app.scene2.node.GroupNode) child, true, childProps.width, childProps.height,
                            childProps.layer, useCache);
                } else {
                    throw new RuntimeException(decodedStrings[3] + child);
                }
            }
            childIter.delete();
        }

        if (childReady.size() > 0) {
            ObjectIterator childIter = childReady.values();
            while (childIter.hasNext()) {
                Object child = childIter.next();
                if (child instanceof RenderHandle) {
                    RenderHandle childHandle = (RenderHandle) child;
                    if (childHandle.getKey() == null) {
                        if (useCache) {
                            renderer.releaseImage(childHandle);
                        } else {
                            renderer.releaseTexture(childHandle);
                        }
                    } else {
                        if (useCache) {
                            disposeHandle(childHandle);
                        } else {
                            freeHandle(childHandle);
                        }
                    }
                } else if (child instanceof app.scene2.node.GroupNode) {
                    ((app.scene2.node.GroupNode) child).delete();
                }
            }
            childIter.delete();
        }
        childReady.delete();

        RenderHandle childHandle = null;

        if (groupProps.anchor != null) {
            if (allowAnchor) {
                childHandle = getHandleCached(groupProps.anchor, null, -1, true);
            }

            if (childHandle != null) {
                childHandle.retain();
                groupHandle.setAnchor(childHandle);
            }
        }

        groupHandle.finish();
        return groupHandle;
    }

    public RenderHandle renderNode(app.scene2.node.GroupNode groupProps, boolean allowAnchor,
            int targetW, int targetH, int layer, boolean useCache) {
        return renderTree(null, 0, 0, 0.0f, null, groupProps, allowAnchor,
                targetW, targetH, layer, useCache);
    }

    public void clearScene() {
        SceneRenderer renderer = getRenderer();
        ObjectIterator iter = viewCache.keys();
        while (iter.hasNext()) {
            ByteSource key = (ByteSource) iter.next();
            RenderLayer view = (RenderLayer) viewCache.get(key);
            if (view != renderer.getBackLayer()) {
                renderer.releaseLayer(view);
            }
        }
        iter.delete();
        viewCache.clear();

        iter = overlays.iterator();
        while (iter.hasNext()) {
            RenderObject overlay = (RenderObject) iter.next();
            renderer.releaseObject(overlay);
        }
        iter.delete();
        overlays.clear();
        syncHandles();
    }

    public boolean applyCommand(neat.crypt.dump.Shadow showCmd) {
        clearCurrent();

        boolean done = false;
        if (showCmd instanceof app.scene2.node.ShapeNode) {
            app.scene2.node.ShapeNode shape = (app.scene2.node.ShapeNode) showCmd;

            SceneRenderer renderer = getRenderer();
            RenderLayer view = renderer.getBackLayer();
            RenderHandle handle = null;

            if (shape.resource != null) {
                handle = getHandle(shape.resource, null, -1, true);
            } else if (shape.group != null) {
                handle = renderNode(shape.group, true, -1, -1, -1, true);
            }

            if (handle != null) {
                view.setImage(handle);
                view.setVisible(true);
            }

            view.setAlpha(shape.alpha);
            viewCache.put(showCmd.name().copy(), view);

            done = true;
        }

        showCmd.delete();
        return done;
    }

    public void clearCurrent() {
        SceneRenderer renderer = getRenderer();
        RenderLayer view = renderer.getBackLayer();

        RenderHandle handle;
        handle = view.getImage();
        if (handle != null) {
            view.clearImage();
            renderer.releaseImage(handle);
        }

        ByteSource key = (ByteSource) viewCache.keyOf(view);
        if (key != null) {
            viewCache.remove(key);
        }
    }

    public RenderLayer findCurrent() {
        SceneRenderer renderer = getRenderer();

        int width = renderer.getWidth();
        int height = renderer.getHeight();

        ObjectIterator iter = viewCache.keys();
        while (iter.hasNext()) {
            ByteSource key = (ByteSource) iter.next();
            RenderLayer view = (RenderLayer) viewCache.get(key);

            if (view.getWidth() == width && view.getHeight() == height) {
                iter.delete();
                return view;
            }
        }
        iter.delete();
        return renderer.getBackLayer();
    }

    public RenderLayer applyView(neat.crypt.dump.Handle entry) {
        neat.crypt.dump.Shadow node = entry.load();

        if (node == null) {
            return null;
        }
        if (!(node instanceof app.scene2.node.LayerNode)) {
            node.delete();
            return null;
        }
        return createView((app.scene2.node.LayerNode) node);
    }

    public RenderLayer createView(neat.crypt.dump.Shadow node) {
        RenderLayer view = null;

        if (node instanceof app.scene2.node.LayerNode) {
            app.scene2.node.LayerNode viewProps = (app.scene2.node.LayerNode) node;

            view = getRenderer().createLayer();
            applyLayerTo(view, viewProps);

            viewCache.put(node.name().copy(), view);
        }

        node.delete();
        return view;
    }

    public void applyViewTo(RenderLayer view, neat.crypt.dump.Handle entry) {
        neat.crypt.dump.Shadow node = entry.load();

        if (node == null) {
            return;
        }
        if (!(node instanceof app.scene2.node.LayerNode)) {
            node.delete();
            return;
        }

        applyLayerTo(view, (app.scene2.node.LayerNode) node);
        node.delete();
    }

    public void releaseLayerHandle(RenderLayer layer) {
        RenderHandle handle;
        handle = layer.getImage();
        if (handle != null) {
            layer.clearImage();
            getRenderer().releaseImage(handle);
        }
    }

    public void applyLayerTo(RenderLayer view, app.scene2.node.LayerNode layerProps) {
        SceneRenderer renderer = getRenderer();

        RenderHandle handle = view.getImage();
        if (handle != null) {
            view.clearImage();
            renderer.releaseImage(handle);
        }

        boolean hasHandle = false;
        handle = null;
        if (layerProps.resource != null) {
            handle = getHandle(layerProps.resource, layerProps.anchor, layerProps.layer, layerProps.filtering);
        } else if (layerProps.group != null) {
            handle = renderNode(layerProps.group, true, layerProps.width, layerProps.height, layerProps.layer, true);
        }

        if (handle != null) {
            view.setImage(handle);
            hasHandle = true;
        }

        if (layerProps.clipWidth >= 0) {
            view.setClip(layerProps.clipX, layerProps.clipY, layerProps.clipWidth, layerProps.clipHeight);
        }

        view.setAlpha(layerProps.alpha);

        if (layerProps.width >= 0) {
            view.setViewport(layerProps.x, layerProps.y, layerProps.width, layerProps.height);
        }

        if (layerProps.scaleX >= 0.0f) {
            view.setScale(layerProps.scaleX, layerProps.scaleY);
        } else {
            view.resetScale();
        }

        view.setEnabled(layerProps.enabled);
    }

    public RenderLayer updateView(neat.crypt.dump.Shadow node) {
        RenderLayer view = viewFor(node.name());
        if (view == null) {
            return createView(node);
        }

        if (node instanceof app.scene2.node.LayerNode) {
            app.scene2.node.LayerNode viewProps = (app.scene2.node.LayerNode) node;

            view.clearImage();
            if (viewProps.resource != null) {
                requireHandle(viewProps.resource);
            }
            requireHandle(viewProps.name());
            applyLayerTo(view, viewProps);
        }

        node.delete();
        return view;
    }

    public void removeLayer(RenderLayer view) {
        SceneRenderer renderer = getRenderer();
        if (renderer.getBackLayer() == view) {
            clearCurrent();
        } else {
            ByteSource key = (ByteSource) viewCache.keyOf(view);
            if (key == null) {
                throw new RuntimeException(decodedStrings[8] + key);
            }

            if (!viewCache.remove(key)) {
                throw new RuntimeException(decodedStrings[8] + key);
            }
            RenderHandle handle;

            handle = view.getImage();
            if (handle != null) {
                view.clearImage();
                renderer.releaseImage(handle);
            }
            renderer.releaseLayer(view);
        }
    }

    public RenderLayer viewFor(ByteSource key) {
        return (RenderLayer) viewCache.get(key);
    }

    public ObjectIterator viewKeys() {
        return viewCache.keys();
    }

    public RenderObject newOverlay() {
        RenderObject overlay = getRenderer().createObject();
        overlays.add(overlay);
        return overlay;
    }

    public RenderObject overlaysAbove(ByteSource key) {
        RenderObject overlay = newOverlay();
        if (key != null) {
            ObjectIterator iter = viewCache.keys();
            while (iter.hasNext()) {
                ByteSource tmpKey = (ByteSource) iter.next();
                if (key.compareTo(tmpKey) >= 0) {
                    continue;
                }

                RenderLayer view = viewFor(tmpKey);
                if (view != null) {
                    overlay.addLayer(view);
                }
            }
            iter.delete();
        }
        return overlay;
    }

    public RenderObject createOverlay(neat.crypt.dump.Handle entry) {
        neat.crypt.dump.Shadow node = entry.load();

        if (node == null) {
            return null;
        }

        if (!(node instanceof app.scene2.node.SpriteNode)) {
            node.delete();
            return null;
        }
        return createOverlayFrom((app.scene2.node.SpriteNode) node);
    }

    public RenderObject createOverlayFrom(neat.crypt.dump.Shadow node) {
        RenderObject overlay = null;

        if (node instanceof app.scene2.node.SpriteNode) {
            app.scene2.node.SpriteNode showCmd = (app.scene2.node.SpriteNode) node;
            overlay = getRenderer().createObject();
            overlays.add(overlay);

            applyOverlay(overlay, showCmd);
        }

        node.delete();
        return overlay;
    }

    private void applyOverlay(RenderObject overlay, app.scene2.node.SpriteNode showCmd) {
        SceneRenderer renderer = getRenderer();
        RenderHandle handle = null;

        if (showCmd.resource != null) {
            handle = getHandleCached(showCmd.resource, showCmd.anchor, showCmd.layer, true);
        } else if (showCmd.group != null) {
            handle = renderNode(showCmd.group, true, showCmd.width, showCmd.height, showCmd.layer, false);
        }

        if (handle != null) {
            RenderHandle oldHandle;
            oldHandle = overlay.getImage();
            overlay.setImage(handle);
            if (oldHandle != null) {
                freeHandleIfLoose(oldHandle);
            }
        }

        if (showCmd.clipWidth >= 0) {
            overlay.setClip(showCmd.clipX, showCmd.clipY, showCmd.clipWidth, showCmd.clipHeight);
        }

        overlay.setAlpha(showCmd.alpha);

        if (showCmd.x > -1000) {
            overlay.setPosition(showCmd.x, showCmd.y);
        }

        if (showCmd.width >= 0) {
            overlay.setSize(showCmd.width, showCmd.height);
        }

        if (showCmd.scaleX >= 0.0f) {
            overlay.setScale(showCmd.scaleX, showCmd.scaleY);
        } else {
            overlay.resetScale();
        }

        if (showCmd.layers != null) {
            ObjectIterator iter = showCmd.layers.iterator();
            while (iter.hasNext()) {
                ByteSource resource = (ByteSource) iter.next();
                RenderLayer view = viewFor(resource);
                if (view != null) {
                    overlay.addLayer(view);
                }
            }
            iter.delete();
        } else if (showCmd.excludedLayers != null) {
            ObjectIterator iter = viewCache.keys();
            while (iter.hasNext()) {
                ByteSource resource = (ByteSource) iter.next();
                if (showCmd.excludedLayers.contains(resource)) {
                    continue;
                }
                RenderLayer view = viewFor(resource);
                if (view != null) {
                    overlay.addLayer(view);
                }
            }
            iter.delete();
        }

        overlay.setEnabled(showCmd.enabled);
    }

    public void applyOverlayCommand(RenderObject overlay, neat.crypt.dump.Shadow node) {
        if (node instanceof app.scene2.node.SpriteNode) {
            app.scene2.node.SpriteNode showCmd = (app.scene2.node.SpriteNode) node;
            RenderHandle oldHandle = overlay.getImage();
            overlay.clearImage();
            if (oldHandle != null) {
                freeHandleIfLoose(oldHandle);
            }
            applyOverlay(overlay, showCmd);
        }
        node.delete();
    }

    public void applyOverlayTo(RenderObject overlay, neat.crypt.dump.Handle entry) {
        if (entry == null) {
            return;
        }

        neat.crypt.dump.Shadow node = entry.load();
        if (node == null) {
            return;
        }

        if (!(node instanceof app.scene2.node.SpriteNode)) {
            node.delete();
            return;
        }

        updateOverlay(overlay, (app.scene2.node.SpriteNode) node);
        node.delete();
    }

    public void updateOverlay(RenderObject overlay, app.scene2.node.SpriteNode updateCmd) {
        SceneRenderer renderer = getRenderer();
        RenderHandle handle = null;

        if (updateCmd.resource != null) {
            handle = getHandleCached(updateCmd.resource, updateCmd.anchor, updateCmd.layer, false);
        } else if (updateCmd.group != null) {
            handle = renderNode(updateCmd.group, true, updateCmd.width, updateCmd.height, updateCmd.layer, false);
        }

        if (handle != null) {
            RenderHandle oldHandle;
            oldHandle = overlay.getImage();
            overlay.setImage(handle);
            if (oldHandle != null) {
                freeHandleIfLoose(oldHandle);
            }
        }

        if (overlay.getFrame() == 0) {
            overlay.reset();
        }

        if (updateCmd.clipWidth >= 0) {
            overlay.setClip(updateCmd.clipX, updateCmd.clipY, updateCmd.clipWidth, updateCmd.clipHeight);
        }

        if (updateCmd.width >= 0) {
            overlay.setSize(updateCmd.width, updateCmd.height);
        }
    }

    public void removeOverlay(RenderObject overlay) {
        if (!overlays.remove(overlay)) {
            throw new RuntimeException(decodedStrings[5] + overlay);
        }
        if (overlay.isPlaying()) {
            overlay.play(0);
        }

        overlay.reset();
        overlay.resetScale();

        RenderHandle oldHandle;
        oldHandle = overlay.getImage();
        overlay.clearImage();
        if (oldHandle != null) {
            freeHandleIfLoose(oldHandle);
        }
        getRenderer().releaseObject(overlay);
    }

    /** @return a new overlay of the scene layers, drawn in layer */
    public RenderObject createSprite(RenderLayer layer) {
        RenderObject overlay = newOverlay();
        overlay.addLayer(layer);
        overlay.setActive(true);
        return overlay;
    }

    /** Takes out a sprite of createSprite; the image it shows is not its own (it may be gone already). */
    public void releaseSprite(RenderObject overlay) {
        overlay.clearImage();
        removeOverlay(overlay);
    }

    /** Has every overlay of the scene drawn in layer too: the layer the renderer draws alone while it shows. */
    public void showOverlaysIn(RenderLayer layer) {
        ObjectIterator iter = overlays.iterator();
        while (iter.hasNext()) {
            ((RenderObject) iter.next()).addLayer(layer);
        }
        iter.delete();
    }

    /** @return the view kept under key, as the layer it is; a new layer of the renderer when there is none yet */
    public neat.system.graphics.renderer.Config bindLayer(ByteSource key) {
        RenderLayer view = viewFor(key);
        if (view == null) {
            view = getRenderer().createLayer();
            viewCache.put(key.copy(), view);
        }
        return (neat.system.graphics.renderer.Config) view;
    }

    public void shutdown() {
        try {
            SceneRenderer renderer = getRenderer();
            renderer.shutdown((ByteSource) null);
        } catch (Throwable t) {
        }
        System.exit(0);
    }

    public final ByteSource pollMessage(ByteSource key, int value, ByteSource localResource,
                                        boolean onMatch, int units) {
        if (messageQueue == null) {
            messageQueue = SceneQueue.obtain();
            messageQueue.start();
        }

        if (paused) {
            return null;
        }
        if (!messageQueue.send(key, value, localResource, onMatch)) {
            return null;
        }
        sentCount++;

        int polls = units * 5;
        for (int i = 0; i < polls; i++) {
            if (messageQueue.hasResult()) {
                ByteSource result = messageQueue.takeResult();
                if (result == null) {
                    return null;
                }
                return result.copy();
            }
            ServerSession.sleep(200);
        }
        return null;
    }

    public final boolean sendMessage(ByteSource key, int value, ByteSource localResource,
            boolean onMatch) {
        if (messageQueue == null) {
            messageQueue = SceneQueue.obtain();
            messageQueue.start();
        }

        if (paused) {
            return false;
        }

        if (!messageQueue.send(key, value, localResource, onMatch)) {
            return false;
        }
        sentCount++;
        return true;
    }

    public final boolean hasMessages() {
        return messageQueue != null && (messageQueue.isBusy() || messageQueue.hasResult());
    }

    public final boolean hasPending() {
        return messageQueue != null && messageQueue.hasResult();
    }

    public final int getSentCount() {
        return sentCount;
    }

    public final ByteSource takeMessage() {
        if (messageQueue == null || messageQueue.isBusy()) {
            return null;
        }

        if (!messageQueue.hasResult()) {
            return null;
        }

        ByteSource result = messageQueue.takeResult();
        if (result == null) {
            return null;
        }
        return result.copy();
    }

    public final void pauseMessages() {
        paused = true;
    }

    public final void resumeMessages() {
        paused = false;
    }

    // the remaining time is stored as (ticks + offset) * MODULUS + ticks % MODULUS,
    // where the offset is derived from the remainder so tampered values are rejected
    public void updateTimer() {
        if (!timerEnabled) {
            return;
        }

        SceneRenderer renderer = getRenderer();

        if (remainingTicks < 0) {
            long maxTicks = (timerMinutes * 60 + 1) * 100;
            remainingTicks = maxTicks;
            try {
                ByteSource stored = renderer.readSetting(timerKey);
                if (stored != null && stored.length() != 0) {
                    remainingTicks = 0;
                    long encoded = PacketCodec.toLong(stored);
                    if (encoded > 0) {
                        long check = encoded % MODULUS;
                        long quotient = encoded / MODULUS;
                        long offset = 0;
                        long delta = check + MULTIPLIER + MODULUS;
                        for (int i = 0; i < ROUNDS; i++) {
                            offset += delta;
                            delta *= MULTIPLIER;
                        }
                        long candidate = quotient - offset;
                        if ((candidate % MODULUS) == check) {
                            if (candidate >= 0 && candidate <= maxTicks) {
                                remainingTicks = candidate;
                            }
                        }
                    }
                }
            } catch (Throwable t) {
                remainingTicks = 0;
            }
            lastTick = System.currentTimeMillis();
        }

        long now = System.currentTimeMillis();
        long elapsed = now - lastTick;

        long units = (elapsed + 9) / 10;
        lastTick += units * 10; // the time counted: what a unit rounds up is not counted again
        remainingTicks -= units;
        if (remainingTicks <= 0) {
            remainingTicks = 0;
        }

        try {
            long def = remainingTicks;
            long mod = def % MODULUS;
            long offset = 0;
            long delta = mod + MULTIPLIER + MODULUS;
            for (int i = 0; i < ROUNDS; i++) {
                offset += delta;
                delta *= MULTIPLIER;
            }
            long encoded = (def + offset) * MODULUS + mod;
            ByteSource newValue = PacketCodec.fromLong(encoded);
            renderer.writeSetting(timerKey, newValue);
        } catch (Throwable t) {
            remainingTicks = 0;
        }
    }

    public boolean isTimeLeft() {
        if (!timerEnabled) {
            return true;
        }
        updateTimer();
        return remainingTicks != 0;
    }

    public int getMinutesLeft() {
        if (!timerEnabled) {
            return -1;
        }
        updateTimer();
        if (remainingTicks < 0) {
            return -1;
        }
        long minutes = (remainingTicks / 100 + 30) / 60;
        if (minutes == 0 && remainingTicks > 0) {
            return 1;
        }
        return (int) minutes;
    }

    public int getTotalMinutes() {
        if (!timerEnabled) {
            return -1;
        }
        return timerMinutes;
    }

    public void reuse() {
        graph = ViewGraph.obtain();
        handleCache = ObjectMap.obtain();
        textureCache = ObjectMap.obtain();
        viewCache = ObjectMap.obtain();
        overlays = ObjectList.obtain();
        altEpoch = false;
        lastStamp = 0;
        remainingTicks = -1;
        paused = false;
        sentCount = 0;
    }

    public void recycle() {
        graph.delete();
        graph = null;

        clearScene();

        handleCache.delete();
        handleCache = null;

        textureCache.delete();
        textureCache = null;

        viewCache.delete();
        viewCache = null;

        overlays.delete();
        overlays = null;

        if (prefix != null) {
            prefix.delete();
            prefix = null;
        }
        if (firstKey != null) {
            firstKey.delete();
            firstKey = null;
        }
        if (secondKey != null) {
            secondKey.delete();
            secondKey = null;
        }

        engine = null;

        if (messageQueue != null) {
            messageQueue.delete();
            messageQueue = null;
        }
    }

    public int getFlags() {
        return 0;
    }

    public abstract void delete();

    private static String[] decodedStrings = new String[12];

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            // an empty input never leaves this loop
            while (chars.length == 0) {
            }
            chars[0] ^= 39;
            return chars;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 17;
                    break;
                case 3:
                    key = 2;
                    break;
                default:
                    key = 39;
                    break;
            }
            chars[i] ^= key;
            i++;
        } while (i < chars.length);
        String str = new String(chars);
        str = str.intern();
        return str;
    }

    static {
        decodedStrings[0] = decodeString(xorChars("\u0014E\u007FmS\u0018"));
        decodedStrings[1] = decodeString(xorChars("Z\ndlC\u0018\u0011~\"FV\nejBJEtl@Q\u000Bt8\u0007"));
        decodedStrings[2] = decodeString(xorChars("V\n1gI_\u000C\u007Fg"));
        decodedStrings[3] = decodeString(xorChars("V\ne\"FVExoF_\u00001mU\u0018\u0002cmRH_1"));
        decodedStrings[4] = decodeString(xorChars("V\ne\"F\u0018\u0002cmRH_1"));
        decodedStrings[5] = decodeString(xorChars("V\ne\"FVE~tBJ\u0009p{\u0007W\u00031vOQ\u00161qD]\u000Bt8\u0007"));
        decodedStrings[6] = decodeString(xorChars("Q\u0008peB\u0018\rpq\u0007V\n1iBA_1"));
        decodedStrings[7] = decodeString(xorChars("]\u000BvkI]"));

        decodedStrings[8] = decodeString(xorChars("V\n1qR[\r1nFA\u0000c8\u0007"));
        decodedStrings[9] = decodeString(xorChars("Y\u0009cgF\\\u001C1`HM\u000Bu\"SWEpl\u0007]\u000BvkI]_1"));
        decodedStrings[10] = decodeString(xorChars("Q\u0008peB\u0018\u000B~v\u0007T\npfB\\_1"));
        decodedStrings[11] = decodeString(xorChars("K\u0006tlB"));
    }
}
