package app.editor;

import app.game.Channel;
import app.game.GameView;
import app.game.SoundDevice;
import app.effect2.AutoPlayController;
import app.effect2.Board;
import app.effect2.ResultState;
import app.pool.Message;
import app.pool.ParamsBase;
import app.graphics.PooledBinding;
import app.pool.PooledRenderable;
import app.pool.PooledSprite;
import app.scene.SceneView;
import app.page.element.GameState;
import app.core.CacheAccessor;
import engine.component.Drawable;
import core.api.Lifecycle;
import core.api.Pointable;
import core.api.Touchable;
import engine.component.Updatable;
import neat.dump.core.Command;
import neat.crypt.LaggedRandom;
import neat.crypt.ByteSource;
import neat.crypt.IntList;
import neat.crypt.ObjectMap;
import neat.crypt.ObjectIterator;
import neat.crypt.ObjectList;
import neat.crypt.ObjectStack;
import neat.crypt.PacketCodec;
import neat.crypt.ReportBuilder;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;
import neat.system.input.PooledKeyEvent;
import neat.system.input.PooledKeyEventB;
import neat.system.input.PooledMouseEventC;
import neat.system.input.PooledMouseEventB;
import neat.system.input.PooledMouseEvent;
import neat.system.input.PooledMouseEventD;

public class Scene2 extends Channel implements CacheAccessor, Updatable,
        Drawable, Lifecycle, Touchable, Pointable, Config {

    private static final ByteSource defaultHandle;

    private static ObjectPool pool;

    private ByteSource activeHandle = null;

    private ByteSource activeMotionHandle = null;

    private ByteSource activeNodeHandle = null;

    private ObjectStack slotList = null;

    private int slotCount;

    private int layoutBase;

    private int layerStride;

    private ObjectList dirtyListA = null;

    private ObjectList dirtyListB = null;

    private int mode;

    private boolean hidden;

    private Message brushState = null;

    private ObjectList pendingList = null;

    private ObjectMap lookupTable = null;

    private ObjectList trailList = null;

    private ByteSource timerHandle = null;

    private ObjectList deferredList = null;

    private TooltipHandle activeOverlay = null;

    // the scene's own random numbers (picks and shuffles)
    private LaggedRandom random = null;

    // the sound prepare() set a volume for, until it is fired
    private ByteSource preparedSound = null;
    private float preparedVolume;

    private static Class pooledClass;
    private static Class pulseClass;
    private static Class brushClass;
    private static Class triggerClass;
    private static Class tickerClass;
    private static Class boardPanelClass;
    private static Class counterClass;
    private static Class dialogClass;
    private static Class progressClass;
    private static Class confirmClass;
    private static Class spriteFactoryClass;
    private static Class bannerClass;
    private static Class fadeViewClass;
    private static Class overlayClass;
    private static Class stateNodeClass;
    private static Class scrollerClass;
    private static Class opFactoryClass;
    private static Class promptClass;
    private static Class selectionPanelClass;
    private static Class spinnerClass;
    private static Class gridClass;
    private static Class markerFactoryClass;
    private static Class buttonViewClass;
    private static Class statusViewClass;
    private static Class meterClass;
    private static Class captionClass;
    private static Class indicatorClass;
    private static Class toastClass;
    private static Class menuScreenClass;
    private static Class animatorClass;
    private static Class fieldViewClass;
    private static Class infoViewClass;
    private static Class helpViewClass;
    private static Class noticeViewClass;

    private static String[] cachedStrings = new String[]{
            decodeString(decodeChars("\u0018\r[2^\u001D\u0014_sIW4EzT/\u0014Nk")), decodeString(decodeChars("\u0018\r[2^\u001D\u0014_sIW;ByW\u001D+ByL")), decodeString(decodeChars("\u0017\u0012_<ZY\u0019NhZ\u0010\u0011\u000BrT\u001D\u0018\u0011<")), decodeString(decodeChars("\u0018\r[2^\u001D\u0014_sIW<EuV\u0018\u0009Dn")), decodeString(decodeChars("\u0018\r[2^\u001D\u0014_sIW.[uU\u0017\u0018Y")),
            decodeString(decodeChars("\n\u0011Dh\u001B\u000B\u0018HsI\u001D]\\uO\u0011\u0012^h\u001B\n\u0012^nX\u001CG\u000B")), decodeString(decodeChars("\u0017\u0012_<ZY\u000EGsOY\u000FN\u007FT\u000B\u0019\u0011<")), decodeString(decodeChars("\n\u0011Dh\u001B\n\u0012^nX\u001C]Bo\u001B\u0017\u0012_<ZY\u000EGsOY\u000FN\u007FT\u000B\u0019\u0011<")), decodeString(decodeChars("x")), decodeString(decodeChars("\u0018\r[2^\u001D\u0014_sIW-YsV\u0009\u0009")),
            decodeString(decodeChars("\u0018\r[2^\u001D\u0014_sIW>DiU\r\u0018Y")), decodeString(decodeChars("\u0018\r[2^\u001D\u0014_sIW2]yI\u0015\u001CR")), decodeString(decodeChars("\u0017\u0012_<Z\u0017]NdR\r]Es_\u001CG\u000B")), decodeString(decodeChars("\u0017\u0012_<ZY\u0013Dx^Y\u0012M<R\r\u000E\u000BwR\u0017\u0019\u0011<")), decodeString(decodeChars("\u0018\u001E_sIY\nBhS\u0016\u0008_<P\u001C\u0004\u0011<")),
            decodeString(decodeChars("\u000C\u0013@rT\u000E\u0013\u000B}X\r\u0012Y&\u001B")), decodeString(decodeChars("\u0017\u0012_<ZY\u0010NoH\u0018\u001AN<I\u001C\u001EDn_C]")), decodeString(decodeChars("\u0018\r[2^\u001D\u0014_sIW2[ZZ\u001A\u0009DnB")), decodeString(decodeChars("\u0018\r[2^\u001D\u0014_sIW-Ys\\\u000B\u0018Xo")), decodeString(decodeChars("\u0018\r[2^\u001D\u0014_sIW.Np^\u001A\u0009BsU)\u001CEyW")),
            decodeString(decodeChars("\u0018\r[2^\u001D\u0014_sIW.HnT\u0015\u0011Nn")), decodeString(decodeChars("\u0017\u0012_<Z\u0017]J\u007FO\u0016\u000F\u000Bs]Y\u0014_o\u001B\u0012\u0014Ex\u0001Y")), decodeString(decodeChars("\u0018\r[2^\u001D\u0014_sIW?^hO\u0016\u0013}u^\u000E")), decodeString(decodeChars("\u0018\r[2^\u001D\u0014_sIW?YiH\u0011")), decodeString(decodeChars("\u0018\r[2^\u001D\u0014_sIW0NrN*\u001EYy^\u0017")),
            decodeString(decodeChars("\u0018\r[2^\u001D\u0014_sIW._}O\u001C3Dx^")), decodeString(decodeChars("\u0018\r[2^\u001D\u0014_sIW0JnP\u001C\u000Fm}X\r\u0012Ye")), decodeString(decodeChars("\u0018\r[2^\u001D\u0014_sIW9B}W\u0016\u001A")), decodeString(decodeChars("\u0018\r[2^\u001D\u0014_sIW-^pH\u001C")), decodeString(decodeChars("Y\u0014E<")),
            decodeString(decodeChars("\u001D\u0008[pR\u001A\u001C_y\u001B\u0018\u001E_sIY\u0016Ne\u001B")), decodeString(decodeChars("\u000B\u0018HsI\u001D]\\uO\u0011\u0012^h\u001B\u0012\u0018R&\u001B")), decodeString(decodeChars("\u0017\u0012_<ZY\u001ECsR\u001A\u0018\u000BrT\u001D\u0018\u0011<")), decodeString(decodeChars("\u0018\r[2^\u001D\u0014_sIW?D}I\u001D-Jr^\u0015")), decodeString(decodeChars("\u0017\u0012_<ZY\u000EHyU\u001C]YyX\u0016\u000FO&\u001B")),
            decodeString(decodeChars("\u0018\r[2^\u001D\u0014_sIW>Dr]\u0010\u000FF")), decodeString(decodeChars("\u0018\r[2^\u001D\u0014_sIW.[nR\r\u0018m}X\r\u0012Ye")), decodeString(decodeChars("\u0017\u0012_<Z\u0017]J\u007FO\u0016\u000F\u000Bn^\u001A\u0012Yx\u0001Y")), decodeString(decodeChars("\u0018\r[2^\u001D\u0014_sIW)B\u007FP\u001C\u000F")), decodeString(decodeChars("\u0018\r[2^\u001D\u0014_sIW;Jx^/\u0014Nk")),
            decodeString(decodeChars("\u0018\r[2^\u001D\u0014_sIW5NpK/\u0014Nk")), decodeString(decodeChars("\u0018\r[2^\u001D\u0014_sIW0Nh^\u000B")), decodeString(decodeChars("\u0018\r[2^\u001D\u0014_sIW>JlO\u0010\u0012E")), decodeString(decodeChars("\u0017\u0012_<ZY\u0010NrNY\u0013Dx^C]")), decodeString(decodeChars("\u0017\u0012_<ZY\u0009DsW\r\u0014[<I\u001C\u001EDn_C]")),
            decodeString(decodeChars("\u0018\r[2^\u001D\u0014_sIW?JrU\u001C\u000F")), decodeString(decodeChars("\u0018\r[2^\u001D\u0014_sIW)D}H\r")), decodeString(decodeChars("\u0018\r[2^\u001D\u0014_sIW:Yu_")), decodeString(decodeChars("\u0018\r[2^\u001D\u0014_sIW)Yu\\\u001E\u0018Y")), decodeString(decodeChars("\u000C\u0013@rT\u000E\u0013\u000BhT\u0016\u0011_uKC]")),
            decodeString(decodeChars("\u0018\r[2^\u001D\u0014_sIW._}O\u000C\u000E}u^\u000E")), decodeString(decodeChars("\u0018\r[2^\u001D\u0014_sIW4ExR\u001A\u001C_sI")), decodeString(decodeChars("\u0018\r[2^\u001D\u0014_sIW3DhR\u001A\u0018}u^\u000E")), decodeString(decodeChars("\u0018\r[2^\u001D\u0014_sIW.HyU\u001CO")),
    };

    static {
        defaultHandle = ByteSource.of(decodeString(decodeChars("\u0014\u0012Oy")));
        pool = new ObjectPool(pooledClass != null ? pooledClass : (pooledClass = loadClass(cachedStrings[53])));
    }

    private void resetActive() {
        releaseActive();
    }

    private void releaseActive() {
        if (activeHandle != null) {
            activeHandle.delete();
            activeHandle = null;
        }
    }

    private void releaseActiveFor(Actor actor) {
        if (actor == null) {
            return;
        }

        ByteSource handle = actor.getHandle();
        if (activeHandle != null && handle.equals(activeHandle)) {
            activeHandle.delete();
            activeHandle = null;
        }
    }

    public boolean hasActive() {
        if (activeHandle == null) {
            return false;
        }

        return getGraphicByHandle(activeHandle) != null;
    }

    private BaseScene findActive() {
        if (activeHandle == null) {
            return null;
        }

        BaseScene scene = (BaseScene) getGraphicByHandle(activeHandle);
        if (scene == null) {
            activeHandle.delete();
            activeHandle = null;

            return null;
        }

        return scene;
    }

    public void activateItem() {
        BaseScene scene = findActive();
        if (scene == null) {
            PooledSprite data = (PooledSprite) getSpec();
            if (data.baseSceneSpec == null) {
                return;
            }

            Actor actor = loadActor(data.baseSceneSpec);
            if (!(actor instanceof BaseScene)) {
                throw new RuntimeException(cachedStrings[21] + data.baseSceneSpec);
            }

            scene = (BaseScene) actor;
            activeHandle = scene.getHandle().copy();
        }

        scene.setActive(true);
    }

    private Panel findSecondary() {
        if (activeHandle == null) {
            return null;
        }

        Actor actor = getGraphicByHandle(activeHandle);
        Panel panel = actor instanceof Panel ? (Panel) actor : null;
        if (panel == null) {
            activeHandle.delete();
            activeHandle = null;

            return null;
        }

        return panel;
    }

    public void activateSecondary() {
        Panel panel = findSecondary();
        if (panel == null) {
            PooledSprite data = (PooledSprite) getSpec();
            if (data.panelSpec == null) {
                return;
            }

            Actor actor = loadActor(data.panelSpec);
            if (!(actor instanceof Panel)) {
                throw new RuntimeException(cachedStrings[21] + data.panelSpec);
            }

            panel = (Panel) actor;
            activeHandle = panel.getHandle().copy();
        }

        panel.setActive(true);
    }

    private TableEditor findTertiary() {
        if (activeHandle == null) {
            return null;
        }

        Actor actor = getGraphicByHandle(activeHandle);
        TableEditor table = actor instanceof TableEditor ? (TableEditor) actor : null;
        if (table == null) {
            activeHandle.delete();
            activeHandle = null;

            return null;
        }

        return table;
    }

    public void activateTertiary() {
        TableEditor table = findTertiary();
        if (table == null) {
            PooledSprite data = (PooledSprite) getSpec();
            if (data.tableEditorSpec == null) {
                return;
            }

            Actor actor = loadActor(data.tableEditorSpec);
            if (!(actor instanceof TableEditor)) {
                throw new RuntimeException(cachedStrings[21] + data.tableEditorSpec);
            }

            table = (TableEditor) actor;
            activeHandle = table.getHandle().copy();
        }

        table.setActive(true);
    }

    private void resetAll() {
        clearAll();

        initLayout();
        resetMode();
        resetChoice();
        resetSnapshots();
    }

    private void clearAll() {
        clearSnapshots();
        clearChoice();

        clearMode();

        clearLayout();

        if (activeMotionHandle != null) {
            activeMotionHandle.delete();
            activeMotionHandle = null;
        }

        if (activeNodeHandle != null) {
            activeNodeHandle.delete();
            activeNodeHandle = null;
        }
    }

    private void releaseMatching(Actor actor) {
        if (actor == null) {
            return;
        }

        ByteSource handle = actor.getHandle();
        if (activeMotionHandle != null && handle.equals(activeMotionHandle)) {
            activeMotionHandle.delete();
            activeMotionHandle = null;
        }

        if (activeNodeHandle != null && handle.equals(activeNodeHandle)) {
            activeNodeHandle.delete();
            activeNodeHandle = null;
        }

        removeSlotFor(actor);
    }

    private Cursor findMotion() {
        if (activeMotionHandle == null) {
            return null;
        }

        Cursor cursor = (Cursor) getGraphicByHandle(activeMotionHandle);
        if (cursor == null) {
            activeMotionHandle.delete();
            activeMotionHandle = null;

            return null;
        }

        return cursor;
    }

    public void activateMotion() {
        Cursor cursor = findMotion();
        if (cursor == null) {
            PooledSprite data = (PooledSprite) getSpec();
            if (data.cursorSpec == null) {
                return;
            }

            Actor actor = loadActor(data.cursorSpec);
            if (!(actor instanceof Cursor)) {
                throw new RuntimeException(cachedStrings[21] + data.cursorSpec);
            }

            cursor = (Cursor) actor;
            activeMotionHandle = cursor.getHandle().copy();
        }

        cursor.setActive(true);
        cursor.start();
    }

    public boolean isMotionRunning() {
        Cursor cursor = findMotion();
        if (cursor == null) {
            return false;
        }

        return cursor.isRunning();
    }

    public void stepMotion() {
        Cursor cursor = findMotion();
        if (cursor == null) {
            return;
        }

        cursor.step();
    }

    public boolean isMotionDone() {
        Cursor cursor = findMotion();
        if (cursor == null) {
            return false;
        }

        return cursor.isFinished();
    }

    public void releaseMotion() {
        Cursor cursor = findMotion();
        if (cursor != null) {
            cursor.delete();

            if (activeMotionHandle != null) {
                activeMotionHandle.delete();
                activeMotionHandle = null;
            }
        }
    }

    private void initLayout() {
        clearLayout();

        PooledSprite data = (PooledSprite) getSpec();
        slotCount = data.mode;
        layoutBase = data.state;
        layerStride = data.level;

        slotList = ObjectStack.create();
        slotList.ensureCapacity(slotCount);
    }

    private void clearLayout() {
        clearAllSlots();

        if (slotList != null) {
            slotList.clear();
            slotList.delete();
            slotList = null;
        }
    }

    public void clearAllSlots() {
        clearSlotsFrom(-1);
    }

    public void clearSlotsFrom(int index) {
        if (slotList == null) {
            return;
        }

        if (index < 0) {
            index = 0;
        }

        for (int i = slotCount - 1; i >= index; i--) {
            ByteSource handle = (ByteSource) slotList.get(i);
            if (handle != null) {
                Item item = (Item) getGraphicByHandle(handle);
                if (item != null) {
                    item.delete();
                }

                ByteSource again = (ByteSource) slotList.get(i);
                if (again != null) {
                    slotList.removeAt(i);
                    again.delete();
                }
            }
        }
    }

    private void removeSlotFor(Actor actor) {
        if (actor == null) {
            return;
        }

        if (!(actor instanceof Item)) {
            return;
        }

        if (slotList == null) {
            return;
        }

        ByteSource handle = actor.getHandle();

        for (int i = 0; i < slotCount; i++) {
            ByteSource slot = (ByteSource) slotList.get(i);
            if (slot != null) {
                if (slot.equals(handle)) {
                    slotList.removeAt(i);
                    slot.delete();
                    break;
                }
            }
        }
    }

    public Item addSlot(Handle ref) {
        if (ref == null) {
            return null;
        }

        if (slotList == null) {
            return null;
        }

        PooledRenderable renderable = null;
        ParamsBase params = null;
        Shadow data = ref.getData();
        if (data instanceof PooledRenderable) {
            renderable = (PooledRenderable) data;
        } else {
            if (data instanceof ParamsBase) {
                params = (ParamsBase) data;

                if (params.source == null) {
                    throw new RuntimeException(cachedStrings[5] + ref);
                }

                Shadow inner = params.source.getData();
                if (inner instanceof PooledRenderable) {
                    renderable = (PooledRenderable) inner;
                } else {
                    throw new RuntimeException(cachedStrings[7] + ref);
                }
            } else {
                throw new RuntimeException(cachedStrings[6] + ref);
            }
        }

        int index = renderable.zIndex;
        if (index < 0) {
            index = 0;
        } else {
            if (index >= slotCount) {
                index = slotCount - 1;
            }
        }

        clearSlotsFrom(index);

        // move down past empty slots so the new item sits directly above the last filled one
        do {
            int prev = index - 1;
            if (prev >= 0) {
                ByteSource handle = (ByteSource) slotList.get(prev);
                if (handle == null) {
                    index = prev;
                    continue;
                }
            }

            break;
        } while (true);

        Actor actor = createActor(renderable);
        if (actor instanceof Item) {
            Item item = (Item) actor;
            slotList.insert(index, item.getHandle().copy());

            if (params != null) {
                item.applyParams(params);
                params.delete();
            }

            renderable.delete();
            renderable = null;

            ref.release();

            item.setSlot(index);
            item.getPosition().setOffset(layoutBase - layerStride * index);
            updateFront();

            return item;
        } else {
            throw new RuntimeException(cachedStrings[6] + ref);
        }
    }

    public boolean playSlot(Handle ref) {
        Item item = addSlot(ref);
        if (item == null) {
            return false;
        }

        item.initialize();
        item.setActive(true);

        return true;
    }

    public Item topSlot() {
        if (slotList == null) {
            return null;
        }

        for (int i = slotCount - 1; i >= 0; i--) {
            ByteSource handle = (ByteSource) slotList.get(i);
            if (handle != null) {
                Item item = (Item) getGraphicByHandle(handle);
                if (item != null) {
                    return item;
                }
            }
        }

        return null;
    }

    public Item findSlotOf(Class type) {
        if (slotList != null && type != null) {
            for (int i = slotCount - 1; i >= 0; i--) {
                ByteSource handle = (ByteSource) slotList.get(i);
                if (handle != null) {
                    Item item = (Item) getGraphicByHandle(handle);
                    if (item != null && type.isInstance(item)) {
                        return item;
                    }
                }
            }

            return null;
        }

        return null;
    }

    public boolean isTopRunning() {
        Item item = topSlot();
        if (item == null) {
            return false;
        }

        return item.isRunning();
    }

    public boolean isTopDone() {
        Item item = topSlot();
        if (item == null) {
            return false;
        }

        return item.isFinished();
    }

    public void deselectAll() {
        deselectOthers((Item) null);
    }

    public void deselectOthers(Item keep) {
        if (slotList == null) {
            return;
        }

        for (int i = slotCount - 1; i >= 0; i--) {
            ByteSource handle = (ByteSource) slotList.get(i);
            if (handle != null) {
                Item other = (Item) getGraphicByHandle(handle);
                if (other != null) {
                    if (keep != other) {
                        other.deselect();
                    }
                }
            }
        }
    }

    public boolean isBuffering() {
        Pulse pulse = (Pulse) findSlotOf(pulseClass != null ? pulseClass : (pulseClass = loadClass(cachedStrings[28])));
        if (pulse == null) {
            return false;
        }

        return pulse.isBuffering();
    }

    public boolean isBufferDone() {
        Pulse pulse = (Pulse) findSlotOf(pulseClass != null ? pulseClass : (pulseClass = loadClass(cachedStrings[28])));
        if (pulse == null) {
            return false;
        }

        return pulse.isBufferDone();
    }

    public void startBrush() {
        Brush brush = showBrush();
        if (brush != null) {
            brush.start();
        }
    }

    public void stopBrush() {
        Brush brush = showBrush();
        if (brush != null) {
            brush.stop();
        }
    }

    private Brush showBrush() {
        Brush brush = (Brush) findSlotOf(brushClass != null ? brushClass : (brushClass = loadClass(cachedStrings[23])));
        if (brush == null) {
            clearAllSlots();
            PooledSprite data = (PooledSprite) getSpec();
            if (data.brushSpec == null) {
                return null;
            }

            brush = (Brush) addSlot(data.brushSpec);
        }

        Board board = getGame().getBoard();
        if (board != null) {
            brush.setRow(board.getRow());
        }

        brush.initialize();
        brush.setActive(true);

        return brush;
    }

    public void showTrigger() {
        Trigger trigger = (Trigger) findSlotOf(triggerClass != null ? triggerClass : (triggerClass = loadClass(cachedStrings[48])));
        if (trigger == null) {
            PooledSprite data = (PooledSprite) getSpec();
            if (data.triggerSpec == null) {
                return;
            }

            trigger = (Trigger) addSlot(data.triggerSpec);
        }

        trigger.trigger();
        trigger.setActive(true);
    }

    public void showTicker() {
        Ticker ticker = (Ticker) findSlotOf(tickerClass != null ? tickerClass : (tickerClass = loadClass(cachedStrings[38])));
        if (ticker == null) {
            PooledSprite data = (PooledSprite) getSpec();
            if (data.tickerSpec == null) {
                return;
            }

            ticker = (Ticker) addSlot(data.tickerSpec);
        }

        ticker.initialize();
        ticker.setActive(true);
    }

    private void resetSnapshots() {
        clearSnapshots();

        dirtyListA = ObjectList.obtain();
        dirtyListB = ObjectList.obtain();
    }

    private void clearSnapshots() {
        if (dirtyListA != null) {
            dirtyListA.destroyAll();
            dirtyListA.delete();
            dirtyListA = null;
        }

        if (dirtyListB != null) {
            dirtyListB.destroyAll();
            dirtyListB.delete();
            dirtyListB = null;
        }
    }

    final ByteSource pickNext(ObjectList list, int mode) {
        if (list == null) {
            return null;
        }

        if (list.isEmpty()) {
            return null;
        }

        shuffleList(list);

        ByteSource result = null;
        int count = 0;
        ObjectList chosen = null;
        if (mode == 0) {
            chosen = dirtyListA;
        } else {
            if (mode == 1) {
                chosen = dirtyListB;
            } else {
                chosen = dirtyListA;
            }
        }

        // second pass runs after the history is cleared, when every candidate was already picked
        for (int pass = 0; pass < 2; pass++) {
            ObjectIterator it = list.iterator();
            while (it.hasNext()) {
                ByteSource candidate = (ByteSource) it.next();
                if (chosen == null) {
                    result = candidate;
                    break;
                }

                if (!chosen.contains(candidate)) {
                    result = candidate;
                    break;
                }

                count++;
            }

            it.delete();

            if (result != null) {
                break;
            } else {
                if (chosen != null) {
                    chosen.destroyAll();
                }

                continue;
            }
        }

        if (result == null) {
            return null;
        }

        if (chosen != null) {
            chosen.add(result.copy());
        }

        return result;
    }

    public void showBoardPanel() {
        BoardPanel board = (BoardPanel) findSlotOf(boardPanelClass != null ? boardPanelClass : (boardPanelClass = loadClass(cachedStrings[33])));
        if (board == null) {
            clearAllSlots();
            PooledSprite data = (PooledSprite) getSpec();
            if (!isSceneFlagSet()) {
                if (data.boardPanelSpec == null) {
                    return;
                }

                board = (BoardPanel) addSlot(data.boardPanelSpec);
            } else {
                if (data.altBoardPanelSpec == null) {
                    return;
                }

                board = (BoardPanel) addSlot(data.altBoardPanelSpec);
            }
        }

        board.initialize();
        board.setActive(true);
    }

    public void showCounter() {
        Counter counter = (Counter) findSlotOf(counterClass != null ? counterClass : (counterClass = loadClass(cachedStrings[10])));
        if (counter == null) {
            PooledSprite data = (PooledSprite) getSpec();
            if (data.counterSpec == null) {
                return;
            }

            counter = (Counter) addSlot(data.counterSpec);
        }

        counter.initialize();
        counter.setActive(true);
    }

    public void showDialog() {
        Dialog dialog = (Dialog) findSlotOf(dialogClass != null ? dialogClass : (dialogClass = loadClass(cachedStrings[27])));
        if (dialog == null) {
            PooledSprite data = (PooledSprite) getSpec();
            if (data.dialogSpec == null) {
                return;
            }

            dialog = (Dialog) addSlot(data.dialogSpec);
        }

        dialog.initialize();
        dialog.setActive(true);
    }

    public void showConfiguredDialog(int first, int second, int third, boolean flag) {
        Dialog dialog = (Dialog) findSlotOf(dialogClass != null ? dialogClass : (dialogClass = loadClass(cachedStrings[27])));
        if (dialog == null) {
            PooledSprite data = (PooledSprite) getSpec();
            if (data.configuredDialogSpec == null) {
                return;
            }

            dialog = (Dialog) addSlot(data.configuredDialogSpec);
        }

        dialog.configure(first, second, third, flag);
        dialog.initialize();
        dialog.setActive(true);
    }

    public void showProgress() {
        Progress progress = (Progress) findSlotOf(progressClass != null ? progressClass : (progressClass = loadClass(cachedStrings[18])));
        if (progress == null) {
            clearAllSlots();
            PooledSprite data = (PooledSprite) getSpec();
            if (data.progressSpec == null) {
                return;
            }

            progress = (Progress) addSlot(data.progressSpec);
        }

        progress.initialize();
        progress.setActive(true);
    }

    public void showConfirm() {
        Confirm confirm = (Confirm) findSlotOf(confirmClass != null ? confirmClass : (confirmClass = loadClass(cachedStrings[35])));
        if (confirm == null) {
            PooledSprite data = (PooledSprite) getSpec();
            if (data.confirmSpec == null) {
                return;
            }

            confirm = (Confirm) addSlot(data.confirmSpec);
        }

        confirm.initialize();
        confirm.setActive(true);
    }

    public void showSpriteFactory() {
        SpriteFactory factory = (SpriteFactory) findSlotOf(spriteFactoryClass != null ? spriteFactoryClass : (spriteFactoryClass = loadClass(cachedStrings[36])));
        if (factory == null) {
            clearAllSlots();
            PooledSprite data = (PooledSprite) getSpec();
            if (data.spriteFactorySpec == null) {
                return;
            }

            factory = (SpriteFactory) addSlot(data.spriteFactorySpec);
        }

        factory.initialize();
        factory.setActive(true);
    }

    public Banner showBanner() {
        Banner banner = (Banner) findSlotOf(bannerClass != null ? bannerClass : (bannerClass = loadClass(cachedStrings[45])));
        if (banner == null) {
            clearAllSlots();
            PooledSprite data = (PooledSprite) getSpec();
            if (data.bannerSpec == null) {
                return null;
            }

            banner = (Banner) addSlot(data.bannerSpec);
        }

        banner.initialize();
        banner.setActive(true);

        return banner;
    }

    public FadeView showFadeView() {
        FadeView fade = (FadeView) findSlotOf(fadeViewClass != null ? fadeViewClass : (fadeViewClass = loadClass(cachedStrings[39])));
        if (fade == null) {
            PooledSprite data = (PooledSprite) getSpec();
            if (data.fadeViewSpec == null) {
                return null;
            }

            fade = (FadeView) addSlot(data.fadeViewSpec);
        }

        fade.initialize();
        fade.setActive(true);

        return fade;
    }

    public Overlay showOverlay(boolean flag) {
        Overlay overlay = (Overlay) findSlotOf(overlayClass != null ? overlayClass : (overlayClass = loadClass(cachedStrings[11])));
        if (overlay == null) {
            PooledSprite data = (PooledSprite) getSpec();
            if (data.overlaySpec == null) {
                return null;
            }

            overlay = (Overlay) addSlot(data.overlaySpec);
        }

        overlay.setFlag(flag);
        overlay.initialize();
        overlay.setActive(true);

        return overlay;
    }

    public StateNode showStateNode() {
        StateNode stateNode = (StateNode) findSlotOf(stateNodeClass != null ? stateNodeClass : (stateNodeClass = loadClass(cachedStrings[25])));
        if (stateNode == null) {
            PooledSprite data = (PooledSprite) getSpec();
            if (data.stateNodeSpec == null) {
                return null;
            }

            stateNode = (StateNode) addSlot(data.stateNodeSpec);
        }

        stateNode.initialize();
        stateNode.setActive(true);

        return stateNode;
    }

    public void showScroller(boolean first, boolean second) {
        Scroller scroller = (Scroller) findSlotOf(scrollerClass != null ? scrollerClass : (scrollerClass = loadClass(cachedStrings[20])));
        if (scroller == null) {
            clearAllSlots();
            PooledSprite data = (PooledSprite) getSpec();
            if (data.scrollerSpec == null) {
                return;
            }

            scroller = (Scroller) addSlot(data.scrollerSpec);
        }

        scroller.configure(first, second);
        scroller.initialize();
        scroller.setActive(true);
    }

    public void showOpFactory() {
        OpFactory factory = (OpFactory) findSlotOf(opFactoryClass != null ? opFactoryClass : (opFactoryClass = loadClass(cachedStrings[17])));
        if (factory == null) {
            clearAllSlots();
            PooledSprite data = (PooledSprite) getSpec();

            Handle target = null;
            if (getSceneData().getEditCount() > 0) {
                target = data.opFactorySpec;
            } else {
                target = data.emptyOpFactorySpec;
            }

            if (target == null) {
                return;
            }

            factory = (OpFactory) addSlot(target);
        }

        factory.initialize();
        factory.setActive(true);
    }

    public Prompt showPrompt() {
        Prompt prompt = (Prompt) findSlotOf(promptClass != null ? promptClass : (promptClass = loadClass(cachedStrings[9])));
        if (prompt == null) {
            PooledSprite data = (PooledSprite) getSpec();
            if (data.promptSpec == null) {
                return null;
            }

            prompt = (Prompt) addSlot(data.promptSpec);
        }

        prompt.initialize();
        prompt.setActive(true);

        return prompt;
    }

    public SelectionPanel showSelectionPanel() {
        SelectionPanel panel = (SelectionPanel) findSlotOf(selectionPanelClass != null ? selectionPanelClass : (selectionPanelClass = loadClass(cachedStrings[19])));
        if (panel == null) {
            PooledSprite data = (PooledSprite) getSpec();
            if (data.selectionPanelSpec == null) {
                return null;
            }

            panel = (SelectionPanel) addSlot(data.selectionPanelSpec);
        }

        panel.initialize();
        panel.setActive(true);

        return panel;
    }

    public Spinner showSpinner() {
        Spinner spinner = (Spinner) findSlotOf(spinnerClass != null ? spinnerClass : (spinnerClass = loadClass(cachedStrings[4])));
        if (spinner == null) {
            PooledSprite data = (PooledSprite) getSpec();
            if (data.spinnerSpec == null) {
                return null;
            }

            spinner = (Spinner) addSlot(data.spinnerSpec);
        }

        spinner.initialize();
        spinner.setActive(true);

        return spinner;
    }

    public Grid showGrid() {
        Grid grid = (Grid) findSlotOf(gridClass != null ? gridClass : (gridClass = loadClass(cachedStrings[47])));
        if (grid == null) {
            PooledSprite data = (PooledSprite) getSpec();
            if (data.gridSpec == null) {
                return null;
            }

            grid = (Grid) addSlot(data.gridSpec);
        }

        grid.initialize();
        grid.setActive(true);

        return grid;
    }

    public MarkerFactory showMarkerFactory() {
        MarkerFactory factory = (MarkerFactory) findSlotOf(markerFactoryClass != null ? markerFactoryClass : (markerFactoryClass = loadClass(cachedStrings[26])));
        if (factory == null) {
            PooledSprite data = (PooledSprite) getSpec();
            if (data.markerFactorySpec == null) {
                return null;
            }

            factory = (MarkerFactory) addSlot(data.markerFactorySpec);
        }

        factory.initialize();
        factory.setActive(true);

        return factory;
    }

    public ButtonView showButtonView() {
        ButtonView view = (ButtonView) findSlotOf(buttonViewClass != null ? buttonViewClass : (buttonViewClass = loadClass(cachedStrings[22])));
        if (view == null) {
            PooledSprite data = (PooledSprite) getSpec();
            if (data.buttonViewSpec == null) {
                return null;
            }

            view = (ButtonView) addSlot(data.buttonViewSpec);
        }

        view.initialize();
        view.setActive(true);

        return view;
    }

    public ButtonView showAltButtonView() {
        ButtonView view = (ButtonView) findSlotOf(buttonViewClass != null ? buttonViewClass : (buttonViewClass = loadClass(cachedStrings[22])));
        if (view == null) {
            PooledSprite data = (PooledSprite) getSpec();
            if (data.altButtonViewSpec == null) {
                return null;
            }

            view = (ButtonView) addSlot(data.altButtonViewSpec);
        }

        view.initialize();
        view.setActive(true);

        return view;
    }

    public StatusView showStatusView() {
        StatusView statusView = (StatusView) findSlotOf(statusViewClass != null ? statusViewClass : (statusViewClass = loadClass(cachedStrings[50])));
        if (statusView == null) {
            PooledSprite data = (PooledSprite) getSpec();
            if (data.statusViewSpec == null) {
                return null;
            }

            statusView = (StatusView) addSlot(data.statusViewSpec);
        }

        statusView.initialize();
        statusView.setActive(true);

        return statusView;
    }

    public Meter showMeter() {
        Meter meter = (Meter) findSlotOf(meterClass != null ? meterClass : (meterClass = loadClass(cachedStrings[41])));
        if (meter == null) {
            PooledSprite data = (PooledSprite) getSpec();
            if (data.meterSpec == null) {
                return null;
            }

            meter = (Meter) addSlot(data.meterSpec);
        }

        meter.initialize();
        meter.setActive(true);

        return meter;
    }

    public Caption showCaption() {
        Caption caption = (Caption) findSlotOf(captionClass != null ? captionClass : (captionClass = loadClass(cachedStrings[42])));
        if (caption == null) {
            PooledSprite data = (PooledSprite) getSpec();
            if (data.captionSpec == null) {
                return null;
            }

            caption = (Caption) addSlot(data.captionSpec);
        }

        caption.initialize();
        caption.setActive(true);

        return caption;
    }

    public Indicator showIndicator() {
        Indicator indicator = (Indicator) findSlotOf(indicatorClass != null ? indicatorClass : (indicatorClass = loadClass(cachedStrings[51])));
        if (indicator == null) {
            PooledSprite data = (PooledSprite) getSpec();
            if (data.indicatorSpec == null) {
                return null;
            }

            indicator = (Indicator) addSlot(data.indicatorSpec);
        }

        indicator.initialize();
        indicator.setActive(true);

        return indicator;
    }

    public Toast showToast() {
        Toast toast = (Toast) findSlotOf(toastClass != null ? toastClass : (toastClass = loadClass(cachedStrings[46])));
        if (toast == null) {
            PooledSprite data = (PooledSprite) getSpec();
            if (data.toastSpec == null) {
                return null;
            }

            toast = (Toast) addSlot(data.toastSpec);
        }

        toast.initialize();
        toast.setActive(true);

        return toast;
    }

    public MenuScreen showMenuScreen() {
        MenuScreen screen = (MenuScreen) findSlotOf(menuScreenClass != null ? menuScreenClass : (menuScreenClass = loadClass(cachedStrings[24])));
        if (screen == null) {
            PooledSprite data = (PooledSprite) getSpec();
            if (data.menuScreenSpec == null) {
                return null;
            }

            screen = (MenuScreen) addSlot(data.menuScreenSpec);
        }

        screen.initialize();
        screen.setActive(true);

        return screen;
    }

    public Animator showAnimator(int kind, ByteSource first, ByteSource second, int a, int b, int c, int d, boolean flag1, boolean flag2) {
        Animator animator = (Animator) findSlotOf(animatorClass != null ? animatorClass : (animatorClass = loadClass(cachedStrings[3])));
        if (animator == null) {
            PooledSprite data = (PooledSprite) getSpec();

            Handle target = null;
            if (a >= 1) {
                target = data.multiAnimatorSpec;
            } else {
                target = data.animatorSpec;
            }

            if (target == null) {
                return null;
            }

            animator = (Animator) addSlot(target);
        }

        animator.initialize();
        animator.configure(kind, first, second, a, b, c, d, flag1, flag2);
        animator.setActive(true);

        return animator;
    }

    public FieldView showFieldView() {
        FieldView view = (FieldView) findSlotOf(fieldViewClass != null ? fieldViewClass : (fieldViewClass = loadClass(cachedStrings[1])));
        if (view == null) {
            PooledSprite data = (PooledSprite) getSpec();
            if (data.fieldViewSpec == null) {
                return null;
            }

            view = (FieldView) addSlot(data.fieldViewSpec);
        }

        view.initialize();
        view.setActive(true);

        return view;
    }

    public InfoView showInfoView() {
        InfoView view = (InfoView) findSlotOf(infoViewClass != null ? infoViewClass : (infoViewClass = loadClass(cachedStrings[0])));
        if (view == null) {
            PooledSprite data = (PooledSprite) getSpec();
            if (data.infoViewSpec == null) {
                return null;
            }

            view = (InfoView) addSlot(data.infoViewSpec);
        }

        view.initialize();
        view.setActive(true);

        return view;
    }

    public HelpView showHelpView() {
        HelpView view = (HelpView) findSlotOf(helpViewClass != null ? helpViewClass : (helpViewClass = loadClass(cachedStrings[40])));
        if (view == null) {
            PooledSprite data = (PooledSprite) getSpec();
            if (data.helpViewSpec == null) {
                return null;
            }

            view = (HelpView) addSlot(data.helpViewSpec);
        }

        view.initialize();
        view.setActive(true);

        return view;
    }

    public NoticeView showNoticeView() {
        NoticeView view = (NoticeView) findSlotOf(noticeViewClass != null ? noticeViewClass : (noticeViewClass = loadClass(cachedStrings[52])));
        if (view == null) {
            PooledSprite data = (PooledSprite) getSpec();
            if (data.noticeViewSpec == null) {
                return null;
            }

            view = (NoticeView) addSlot(data.noticeViewSpec);
        }

        view.initialize();
        view.setActive(true);

        return view;
    }

    public void closeNode() {
        Actor node = findNode();
        if (node != null) {
            node.delete();

            if (activeNodeHandle != null) {
                activeNodeHandle.delete();
                activeNodeHandle = null;
            }
        }
    }

    private Actor findNode() {
        if (activeNodeHandle == null) {
            return null;
        }

        Actor node = getGraphicByHandle(activeNodeHandle);
        if (node == null) {
            activeNodeHandle.delete();
            activeNodeHandle = null;

            return null;
        }

        return node;
    }

    public boolean hasNode() {
        return findNode() != null;
    }

    public MenuNode getMenuNode() {
        Actor node = findNode();
        if (!(node instanceof MenuNode)) {
            return null;
        }

        return (MenuNode) node;
    }

    public void showMenuNode() {
        MenuNode menuNode = getMenuNode();
        if (menuNode == null) {
            closeNode();
            PooledSprite data = (PooledSprite) getSpec();
            if (data.menuNodeSpec == null) {
                return;
            }

            Actor actor = loadActor(data.menuNodeSpec);
            if (!(actor instanceof MenuNode)) {
                throw new RuntimeException(cachedStrings[43] + data.menuNodeSpec);
            }

            menuNode = (MenuNode) actor;
            activeNodeHandle = menuNode.getHandle().copy();
        }

        menuNode.setActive(true);
    }

    public ListNode getListNode() {
        Actor node = findNode();
        if (!(node instanceof ListNode)) {
            return null;
        }

        return (ListNode) node;
    }

    public ListNode showListNode() {
        ListNode listNode = getListNode();
        if (listNode == null) {
            closeNode();
            PooledSprite data = (PooledSprite) getSpec();
            if (data.listNodeSpec == null) {
                return null;
            }

            Actor actor = loadActor(data.listNodeSpec);
            if (!(actor instanceof ListNode)) {
                throw new RuntimeException(cachedStrings[13] + data.listNodeSpec);
            }

            listNode = (ListNode) actor;
            activeNodeHandle = listNode.getHandle().copy();
        }

        listNode.setActive(true);

        return listNode;
    }

    private void resetMode() {
        clearMode();
        mode = -1;
    }

    private void clearMode() {
    }

    public IndexNode getIndexNode() {
        Actor node = findNode();
        if (!(node instanceof IndexNode)) {
            return null;
        }

        return (IndexNode) node;
    }

    public void showIndexNode(int index, boolean flag) {
        IndexNode indexNode = getIndexNode();
        if (indexNode == null) {
            closeNode();
            PooledSprite data = (PooledSprite) getSpec();
            if (data.indexNodeSpec == null) {
                return;
            }

            Actor actor = loadActor(data.indexNodeSpec);
            if (!(actor instanceof IndexNode)) {
                throw new RuntimeException(cachedStrings[13] + data.indexNodeSpec);
            }

            indexNode = (IndexNode) actor;
            activeNodeHandle = indexNode.getHandle().copy();
        }

        indexNode.configure(index, flag);
        indexNode.setActive(true);
    }

    public final void setMode(int value) {
        mode = value;
    }

    public int getMode() {
        return mode;
    }

    public InfoNode getInfoNode() {
        Actor node = findNode();
        if (!(node instanceof InfoNode)) {
            return null;
        }

        return (InfoNode) node;
    }

    public void showInfoNode() {
        InfoNode infoNode = getInfoNode();
        if (infoNode == null) {
            closeNode();
            PooledSprite data = (PooledSprite) getSpec();
            if (data.infoNodeSpec == null) {
                return;
            }

            Actor actor = loadActor(data.infoNodeSpec);
            if (!(actor instanceof InfoNode)) {
                throw new RuntimeException(cachedStrings[13] + data.infoNodeSpec);
            }

            infoNode = (InfoNode) actor;
            activeNodeHandle = infoNode.getHandle().copy();
        }

        infoNode.setActive(true);
    }

    private void resetChoice() {
        clearChoice();
    }

    private void clearChoice() {
    }

    public ChoiceNode getChoiceNode() {
        Actor node = findNode();
        if (!(node instanceof ChoiceNode)) {
            return null;
        }

        return (ChoiceNode) node;
    }

    public void showChoiceNode() {
        ChoiceNode choiceNode = getChoiceNode();
        if (choiceNode == null) {
            closeNode();
            PooledSprite data = (PooledSprite) getSpec();
            if (data.choiceNodeSpec == null) {
                return;
            }

            Actor actor = loadActor(data.choiceNodeSpec);
            if (!(actor instanceof ChoiceNode)) {
                throw new RuntimeException(cachedStrings[32] + data.choiceNodeSpec);
            }

            choiceNode = (ChoiceNode) actor;
            activeNodeHandle = choiceNode.getHandle().copy();
        }

        choiceNode.setActive(true);
    }

    private void resetDetail() {
        clearDetail();
    }

    private void clearDetail() {
    }

    public DetailNode getDetailNode() {
        Actor node = findNode();
        if (!(node instanceof DetailNode)) {
            return null;
        }

        return (DetailNode) node;
    }

    public void showDetailNode(ByteSource first) {
        showDetailNodeWith(first, null, false, 0, -1, -1, false, false);
    }

    public void showDetailNodeWith(ByteSource first, ByteSource second, boolean flag, int a, int b, int c, boolean flag1, boolean flag2) {
        DetailNode detailNode = getDetailNode();
        if (detailNode == null) {
            closeNode();
            PooledSprite data = (PooledSprite) getSpec();
            if (data.detailNodeSpec == null) {
                return;
            }

            Actor actor = loadActor(data.detailNodeSpec);
            if (!(actor instanceof DetailNode)) {
                throw new RuntimeException(cachedStrings[2] + data.detailNodeSpec);
            }

            detailNode = (DetailNode) actor;
            activeNodeHandle = detailNode.getHandle().copy();
        }

        detailNode.configure(first, second, flag, a, b, c, flag1, flag2);
        detailNode.rebuild();
        detailNode.setActive(true);
    }

    public ExitNode getExitNode() {
        Actor node = findNode();
        if (!(node instanceof ExitNode)) {
            return null;
        }

        return (ExitNode) node;
    }

    public void showExitNode() {
        ExitNode exitNode = getExitNode();
        if (exitNode == null) {
            closeNode();
            PooledSprite data = (PooledSprite) getSpec();
            if (data.exitNodeSpec == null) {
                return;
            }

            Actor actor = loadActor(data.exitNodeSpec);
            if (!(actor instanceof ExitNode)) {
                throw new RuntimeException(cachedStrings[12] + data.exitNodeSpec);
            }

            exitNode = (ExitNode) actor;
            activeNodeHandle = exitNode.getHandle().copy();
        }

        exitNode.setActive(true);
    }

    public void setHidden(boolean value) {
        if (hidden == value) {
            return;
        }

        hidden = value;
        refreshActors();
        onHiddenChanged();
    }

    public boolean isHidden() {
        return hidden;
    }

    public void resetScene() {
        clearActors();
        setMode(-1);
    }

    public SceneView getStage() {
        return app.game.Engine.getInstance().getStage();
    }

    public Board getSceneData() {
        return getGame().getBoard();
    }

    public AutoPlayController getAutoPlayController() {
        Board board = getSceneData();
        if (board == null) {
            return null;
        }

        return board.getAutoPlayController();
    }

    public GameState getSaveData() {
        return getGame().getSaveData();
    }

    public SoundDevice getSoundPlayer() {
        return getGame().getSoundPlayer();
    }

    public int getElapsedTime() {
        return getGame().getElapsedTime();
    }

    public void refreshView() {
    }

    public boolean isSceneFlagSet() {
        Board board = getSceneData();
        if (board == null) {
            return false;
        }

        ResultState result = board.getResultState();
        if (result == null) {
            return false;
        }

        return result.isFlagSet();
    }

    public int getResultLevel() {
        Board board = getSceneData();
        if (board == null) {
            return -1;
        }

        ResultState result = board.getResultState();
        if (result == null) {
            return -1;
        }

        return result.getLevel();
    }

    public int getResultCount() {
        Board board = getSceneData();
        if (board == null) {
            return 0;
        }

        ResultState result = board.getResultState();
        if (result == null) {
            return 0;
        }

        return result.getCount();
    }

    public int getResultTarget() {
        Board board = getSceneData();
        if (board == null) {
            return -1;
        }

        ResultState result = board.getResultState();
        if (result == null) {
            return -1;
        }

        return result.getTarget();
    }

    public LaggedRandom getRandomState() {
        return getRandom().getState();
    }

    public boolean saveMode() {
        GameView game = getGame();
        boolean result = false;
        ByteSource value = PacketCodec.encode(getMode());
        boolean saved = result | game.putValue(null, defaultHandle, value);
        value.delete();

        return saved;
    }

    public void loadMode() {
        setMode(readSavedMode((ByteSource) null));
    }

    public int readSavedMode(ByteSource source) {
        return PacketCodec.decode(getGame().getValue(source, defaultHandle), -1);
    }

    private boolean handlePointerMove(int x, int y) {
        if (x >= 0) {
            Board board = getSceneData();
            if (board != null) {
                board.setPointer(x, y);
            }
        }

        if (tooltipPointerMove(x, y)) {
            return true;
        }

        return false | dispatchPointerMove(x, y);
    }

    private boolean handlePointerPress(int x, int y) {
        if (x >= 0) {
            Board board = getSceneData();
            if (board != null) {
                board.setPointer(x, y);
            }
        }

        if (tooltipPointerPress(x, y)) {
            return true;
        }

        if (dispatchPointerPress(x, y)) {
            return true;
        }

        return false;
    }

    private boolean handlePointerDown(boolean primary, boolean secondary, int x, int y) {
        if (x >= 0) {
            Board board = getSceneData();
            if (board != null) {
                board.setPointer(x, y);
            }
        }

        if (dispatchPointerDown(primary, secondary, x, y)) {
            return true;
        }

        return false;
    }

    private boolean handlePointerUp(boolean primary, boolean secondary, int x, int y) {
        if (x >= 0) {
            Board board = getSceneData();
            if (board != null) {
                board.setPointer(x, y);
            }
        }

        if (dispatchPointerUp(primary, secondary, x, y)) {
            return true;
        }

        return false;
    }

    private boolean handleKeyDown(PooledKeyEvent event) {
        return false | dispatchKeyDown(event);
    }

    private boolean handleKeyUp(PooledKeyEventB event) {
        return false | dispatchKeyUp(event);
    }

    final int getPointerX() {
        Board board = getSceneData();
        if (board == null) {
            return -1;
        }

        return board.getPointerX();
    }

    final int getPointerY() {
        Board board = getSceneData();
        if (board == null) {
            return -1;
        }

        return board.getPointerY();
    }

    private void releaseEffects() {
    }

    private void onHiddenChanged() {
    }

    private void updateEffects(int elapsed) {
    }

    private void drawEffects() {
    }

    private void initActors() {
        releaseActors();

        PooledSprite data = (PooledSprite) getSpec();
        if (data.messageSpec != null) {
            Shadow message = data.messageSpec.getData();
            if (!(message instanceof Message)) {
                throw new RuntimeException(cachedStrings[16] + data.messageSpec);
            }

            brushState = (Message) message;
        }

        pendingList = ObjectList.obtain();
        lookupTable = ObjectMap.create();
        trailList = ObjectList.obtain();
    }

    private void releaseActors() {
        clearActors();

        if (lookupTable != null) {
            lookupTable.clear();
            lookupTable.delete();
            lookupTable = null;
        }

        if (pendingList != null) {
            pendingList.delete();
            pendingList = null;
        }

        if (trailList != null) {
            trailList.destroyAll();
            trailList.delete();
            trailList = null;
        }

        if (brushState != null) {
            brushState.delete();
            brushState = null;
        }
    }

    public Actor loadActor(Handle ref) {
        if (ref == null) {
            return null;
        }

        Shadow data = ref.getData();
        if (!(data instanceof Message)) {
            throw new RuntimeException(cachedStrings[37] + ref);
        }

        Message message = (Message) data;
        Actor actor = createActor(message);
        message.delete();

        ref.release();

        return actor;
    }

    public Actor createActor(Message message) {
        if (message.key == null) {
            throw new RuntimeException(cachedStrings[31] + message);
        }

        if (lookupTable.containsKey(message.key)) {
            throw new RuntimeException(cachedStrings[30] + message.key + cachedStrings[29] + message);
        }

        Actor actor = message.createActor(this);
        pendingList.add(actor);
        lookupTable.put(message.key.copy(), actor);
        actor.init(message, brushState);
        actor.setActive(false);
        updateFront();

        return actor;
    }

    private void clearActors() {
        if (pendingList != null) {
            pendingList.destroyAll();
        }

        if (trailList != null) {
            trailList.destroyAll();
        }
    }

    public final void removeActor(Actor actor) {
        ByteSource handle = actor.getHandle();
        if (handle == null) {
            throw new RuntimeException(cachedStrings[14] + actor);
        }

        releaseActiveFor(actor);
        releaseMatching(actor);

        if (!lookupTable.remove(handle)) {
            throw new RuntimeException(cachedStrings[15] + actor);
        }

        if (!pendingList.remove(actor)) {
            throw new RuntimeException(cachedStrings[15] + actor);
        }

        trailList.removeAndDelete(handle);
        updateFront();
    }

    public Actor getGraphicByHandle(ByteSource handle) {
        return (Actor) lookupTable.get(handle);
    }

    public void scheduleRemoval(Actor actor) {
        if (actor == null) {
            return;
        }

        trailList.add(actor.getHandle().copy());
    }

    public boolean hasActors() {
        return !pendingList.isEmpty();
    }

    public void refreshActors() {
        ObjectIterator it = pendingList.iterator();
        while (it.hasNext()) {
            ((Actor) it.next()).refreshAllViews();
        }

        it.delete();

        if (!isHidden()) {
            handlePointerMove(-1, -1);
        }
    }

    // brings the actor with the highest priority to the front
    private void updateFront() {
        int best = -1;
        Actor front = null;
        ObjectIterator it = pendingList.iterator();
        while (it.hasNext()) {
            Actor actor = (Actor) it.next();
            int priority = actor.getPriority();
            if (front != null && priority <= best) {
                continue;
            }

            front = actor;
            best = priority;
        }

        it.delete();

        if (front == null) {
            return;
        }

        ObjectIterator marker = pendingList.iterator();
        while (marker.hasNext()) {
            Actor actor = (Actor) marker.next();
            actor.setFront(actor == front);
        }

        marker.delete();
    }

    private Actor findFront() {
        ObjectIterator it = pendingList.iterator();
        Actor actor;
        do {
            if (!it.hasNext()) {
                it.delete();
                return null;
            }

            actor = (Actor) it.next();
        } while (!actor.isFront());

        it.delete();

        return actor;
    }

    // deletes the scheduled actors before and after updating the rest
    private void updateActors(int elapsed) {
        int pass = 1;
        while (true) {
            if (!trailList.isEmpty()) {
                ObjectIterator it = trailList.iterator();
                while (it.hasNext()) {
                    ByteSource handle = (ByteSource) it.next();
                    Actor actor = (Actor) lookupTable.get(handle);
                    if (actor != null) {
                        it.remove();
                        handle.delete();
                        actor.delete();
                    }
                }

                it.delete();
                trailList.destroyAll();
            }

            if (pass == 2) {
                return;
            }

            ObjectIterator it = pendingList.iterator();
            while (it.hasNext()) {
                ((Actor) it.next()).update(elapsed);
            }

            it.delete();
            pass++;
        }
    }

    private void drawActors() {
        ObjectIterator it = pendingList.iterator();
        while (it.hasNext()) {
            ((Actor) it.next()).draw();
        }

        it.delete();
    }

    private boolean hitAny(int x, int y) {
        if (pendingList.isEmpty()) {
            return true;
        }

        boolean hit = false;
        ObjectIterator it = pendingList.iterator();
        while (it.hasNext()) {
            if (((Actor) it.next()).onTouch(x, y)) {
                hit = true;
                break;
            }
        }

        it.delete();

        return hit;
    }

    private boolean dispatchPointerMove(int x, int y) {
        boolean handled = false;
        ObjectIterator it = pendingList.iterator();
        while (it.hasNext()) {
            if (((Actor) it.next()).onPointerMove(x, y)) {
                handled = true;
            }
        }

        it.delete();

        if (handled) {
            return true;
        }

        return false;
    }

    private boolean dispatchPointerPress(int x, int y) {
        Actor front = findFront();
        if (front != null && front.onPointerPress(x, y)) {
            return true;
        }

        ObjectIterator it = pendingList.iterator();
        Actor other;
        do {
            if (!it.hasNext()) {
                it.delete();
                return !hitAny(x, y);
            }

            other = (Actor) it.next();
        } while (other == front || !other.onPointerPress(x, y));

        it.delete();

        return true;
    }

    private boolean dispatchPointerDown(boolean primary, boolean secondary, int x, int y) {
        Actor front = findFront();
        if (front != null && front.onPointerDown(primary, secondary, x, y)) {
            return true;
        }

        ObjectIterator it = pendingList.iterator();
        Actor other;
        do {
            if (!it.hasNext()) {
                it.delete();
                return !hitAny(x, y);
            }

            other = (Actor) it.next();
        } while (other == front || !other.onPointerDown(primary, secondary, x, y));

        it.delete();

        return true;
    }

    private boolean dispatchPointerUp(boolean primary, boolean secondary, int x, int y) {
        Actor front = findFront();
        if (front != null && front.onPointerUp(primary, secondary, x, y)) {
            return true;
        }

        ObjectIterator it = pendingList.iterator();
        Actor other;
        do {
            if (!it.hasNext()) {
                it.delete();
                return !hitAny(x, y);
            }

            other = (Actor) it.next();
        } while (other == front || !other.onPointerUp(primary, secondary, x, y));

        it.delete();

        return true;
    }

    private boolean dispatchKeyDown(PooledKeyEvent event) {
        boolean handled = false;
        ObjectIterator it = pendingList.iterator();
        while (it.hasNext()) {
            if (((Actor) it.next()).onKeyDown(event)) {
                handled = true;
            }
        }

        it.delete();

        return handled;
    }

    private boolean dispatchKeyUp(PooledKeyEventB event) {
        boolean handled = false;
        ObjectIterator it = pendingList.iterator();
        while (it.hasNext()) {
            if (((Actor) it.next()).onKeyUp(event)) {
                handled = true;
            }
        }

        it.delete();

        return handled;
    }

    private void loadTimerHandle() {
        releaseTimerHandle();

        PooledSprite data = (PooledSprite) getSpec();
        if (data.timerHandle != null) {
            timerHandle = data.timerHandle.copy();
        }
    }

    private void releaseTimerHandle() {
        if (timerHandle != null) {
            timerHandle.delete();
            timerHandle = null;
        }
    }

    protected void playSoundOrDefault(ByteSource handle) {
        if (handle == null) {
            handle = timerHandle;
        }

        playSound(handle);
    }

    public void playSound(ByteSource handle) {
        if (handle == null) {
            return;
        }

        SoundDevice player = getSoundPlayer();
        if (player == null) {
            return;
        }

        player.play(handle);
    }

    public void prepare(ByteSource sound, float volume) {
        if (preparedSound != null) {
            preparedSound.delete();
        }
        preparedSound = sound.copy();
        preparedVolume = volume;
    }

    public void fire(ByteSource sound) {
        float volume = 1.0f;
        if (preparedSound != null && preparedSound.equals(sound)) {
            volume = preparedVolume;
            preparedSound.delete();
            preparedSound = null;
        }
        playSoundAtVolume(sound, volume);
    }

    protected void stopSound(ByteSource handle) {
        if (handle == null) {
            return;
        }

        SoundDevice player = getSoundPlayer();
        if (player == null) {
            return;
        }

        player.stop(handle);
    }

    protected void playSoundAtVolume(ByteSource handle, float volume) {
        if (handle == null) {
            return;
        }

        SoundDevice player = getSoundPlayer();
        if (player == null) {
            return;
        }

        player.playAtVolume(handle, volume);
    }

    private void initTooltips() {
        releaseTooltips();

        deferredList = ObjectList.obtain();
    }

    private void releaseTooltips() {
        if (activeOverlay != null) {
            activeOverlay.delete();
            activeOverlay = null;
        }

        if (deferredList != null) {
            deferredList.destroyAll();
            deferredList.delete();
            deferredList = null;
        }
    }

    public final void removeTooltip(TooltipHandle tooltip) {
        if (activeOverlay == tooltip) {
            activeOverlay = null;
        }

        if (!deferredList.remove(tooltip)) {
            throw new RuntimeException(cachedStrings[49] + tooltip);
        }
    }

    public TooltipHandle createTooltip(Handle ref, TooltipListener listener) {
        if (ref != null && listener != null) {
            Shadow data = ref.getData();
            if (!(data instanceof PooledBinding)) {
                throw new RuntimeException(cachedStrings[44] + ref);
            }

            PooledBinding binding = (PooledBinding) data;
            TooltipHandle tooltip = TooltipHandle.create(this);
            deferredList.add(tooltip);
            tooltip.setListener(listener);
            tooltip.init(binding, listener.getTarget());
            binding.delete();

            return tooltip;
        }

        return null;
    }

    public final boolean hasActiveTooltip() {
        return activeOverlay != null;
    }

    public final void setActiveTooltip(TooltipHandle tooltip) {
        activeOverlay = tooltip;
    }

    public final void clearActiveTooltip(TooltipHandle tooltip) {
        if (activeOverlay != tooltip) {
            return;
        }

        activeOverlay = null;
    }

    private void updateTooltips(int elapsed) {
        if (deferredList == null) {
            return;
        }

        ObjectIterator it = deferredList.iterator();
        while (it.hasNext()) {
            ((TooltipHandle) it.next()).update(elapsed);
        }

        it.delete();
    }

    public boolean tooltipPointerMove(int x, int y) {
        if (activeOverlay != null) {
            return activeOverlay.onPointerMove(x, y);
        }

        return false;
    }

    private boolean tooltipPointerPress(int x, int y) {
        if (activeOverlay != null) {
            return activeOverlay.onPointerPress(x, y);
        }

        return false;
    }

    final LaggedRandom getRandom() {
        return random;
    }

    public int nextInt(int bound) {
        return random.nextInt(bound);
    }

    public float nextFloat() {
        return random.nextFloat();
    }

    public void seed(LaggedRandom randomizer) {
        if (randomizer == null) {
            return;
        }

        randomizer.setSeed(random.getSeed());
    }

    public void shuffleArray(IntList array) {
        int size = array.size();
        for (int i = 0; i < size * 3; i++) {
            int first = nextInt(size);
            int second = nextInt(size);
            if (first == second) {
                first = (first + size / 2 + 1) % size;
            }

            int value = array.get(first);
            array.set(first, array.get(second));
            array.set(second, value);
        }
    }

    public void shuffleList(ObjectList list) {
        int size = list.size();
        for (int i = 0; i < size * 3; i++) {
            int first = nextInt(size);
            int second = nextInt(size);
            if (first == second) {
                first = (first + size / 2 + 1) % size;
            }

            Object value = list.get(first);
            list.set(first, list.get(second));
            list.set(second, value);
        }
    }

    // formats milliseconds as hours, minutes, seconds and fraction with the given digit counts
    public ByteSource formatTime(int millis, int hourDigits, int minuteDigits, int secondDigits, int fractionDigits) {
        if (millis < 0) {
            millis = 0;
        }

        boolean started = false;
        ReportBuilder builder = ReportBuilder.create();
        for (int unit = 0; unit < 4; unit++) {
            int unitMillis = 0;
            int digits = 0;
            if (unit == 0) {
                unitMillis = 3600000;
                digits = hourDigits;
            } else if (unit == 1) {
                unitMillis = 60000;
                digits = minuteDigits;
            } else if (unit == 2) {
                unitMillis = 1000;
                digits = secondDigits;
            } else if (unit == 3) {
                unitMillis = 1;
                digits = fractionDigits;
                if (digits > 3) {
                    digits = 3;
                }
            }

            if (started && digits < 1 && unit != 3) {
                digits = 1;
            }

            if (digits >= 0) {
                int value = millis / unitMillis;
                millis -= value * unitMillis;
                int divisor = 1;
                if (unit != 3) {
                    for (int i = 1; i < digits; i++) {
                        divisor *= 10;
                    }
                } else {
                    divisor = 100;
                }

                int written = 0;
                while (true) {
                    int digit = value / divisor;
                    if (digit != 0 || (unit == 3 ? value != 0 || written < digits : digits != 0 || divisor != 1)) {
                        if (written == 0 && started) {
                            if (unit == 0) {
                                builder.append(" ");
                            } else if (unit == 1) {
                                builder.append(cachedStrings[8]);
                            } else if (unit == 2) {
                                builder.append(cachedStrings[8]);
                            } else if (unit == 3) {
                                builder.append(".");
                            }
                        }

                        builder.appendInt(digit);
                        written++;
                        value -= digit * divisor;
                        divisor /= 10;
                        if (divisor != 0) {
                            continue;
                        }
                    }

                    started |= written > 0;
                    break;
                }
            }
        }

        return builder.build();
    }

    protected void setup(Command command) {
        super.setup(command);

        if (!(command instanceof PooledSprite)) {
            throw new RuntimeException(cachedStrings[34] + command);
        }

        random = LaggedRandom.acquire();
        loadTimerHandle();
        initTooltips();
        initActors();
        resetAll();
        resetActive();
    }

    public void onEnter() {
        activateItem();
    }

    public void update(int elapsed) {
        updateTooltips(elapsed);
        updateActors(elapsed);
        updateEffects(elapsed);
    }

    public void paint() {
        drawEffects();
        drawActors();
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public boolean onPointerDown(PooledMouseEventC event) {
        boolean handled = false | handlePointerMove(event.x, event.y);
        if (event.primaryButton) {
            handled |= handlePointerPress(event.x, event.y);
        }

        return handled | handlePointerDown(event.primaryButton, event.secondaryButton, event.x, event.y);
    }

    public boolean onPointerUp(PooledMouseEventD event) {
        return false | handlePointerMove(event.x, event.y) | handlePointerUp(event.primaryButton, event.secondaryButton, event.x, event.y);
    }

    public boolean onPointerMove(PooledMouseEvent event) {
        return handlePointerMove(event.x, event.y);
    }

    public boolean onPointerDrag(PooledMouseEventB event) {
        return handlePointerMove(event.x, event.y);
    }

    public boolean onKeyDown(PooledKeyEvent event) {
        return handleKeyDown(event);
    }

    public boolean onKeyUp(PooledKeyEventB event) {
        return handleKeyUp(event);
    }

    public static Scene2 obtain() {
        return (Scene2) pool.obtain();
    }

    public void delete() {
        pool.release(this);
    }

    public void reuse() {
        super.reuse();
        hidden = false;
    }

    public void recycle() {
        clearAll();
        releaseActive();
        releaseActors();
        releaseEffects();
        releaseTimerHandle();
        releaseTooltips();
        if (random != null) {
            random.delete();
            random = null;
        }
        if (preparedSound != null) {
            preparedSound.delete();
            preparedSound = null;
        }
        super.recycle();
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        int length;
        do {
            length = chars.length;
            if (length >= 2) {
                return chars;
            }
        } while (length == 0);

        chars[0] ^= 0x3b;

        return chars;
    }

    private static String decodeString(char[] chars) {
        int length = chars.length;
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 121;
                    break;
                case 1:
                    key = 125;
                    break;
                case 2:
                    key = 43;
                    break;
                case 3:
                    key = 28;
                    break;
                default:
                    key = 59;
                    break;
            }

            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < length);

        return new String(chars).intern();
    }
}
