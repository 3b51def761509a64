package app.effect2;

import app.game.Channel;
import app.game.Sequencer;
import app.effect2.spec.ElementSpec;
import app.effect2.spec.EngineState;
import app.graphics.LayoutSpec;
import engine.control.DragHandler;
import engine.control.HoverHandler;
import engine.control.KeyHandler;
import engine.control.PressHandler;
import engine.control.ReleaseHandler;
import engine.control.Touchable;
import engine.control.command.Command;
import engine.scene.AnimatedLayer;
import app.scene.LayerBase;
import app.scene.SceneView;
import engine.scene.SlotLayer;
import engine.scene.node.Child;
import engine.scene.node.NodeSpec;
import neat.crypt.ByteSource;
import neat.crypt.IntList;
import neat.crypt.ObjectMap;
import neat.crypt.LinkMap;
import neat.crypt.ObjectIterator;
import neat.crypt.ObjectList;
import neat.crypt.PacketCodec;
import neat.crypt.ReportBuilder;
import neat.crypt.ObjectArray;
import neat.crypt.dump.EntrySource;
import neat.geom.Fixed;
import neat.geom.transform.Transform;
import neat.system.ObjectPool;
import neat.system.input.PooledKeyEvent;
import neat.system.input.PooledKeyEventB;
import neat.system.input.PooledMouseEvent;
import neat.system.input.PooledMouseEventB;
import neat.system.input.PooledMouseEventC;
import neat.system.input.PooledMouseEventD;

public class Board extends Channel
    implements PressHandler,
               ReleaseHandler,
               DragHandler,
               HoverHandler,
               KeyHandler,
               Touchable,
               InteractionListener,
               Sized,
               TransitionListener
{
    public static final ByteSource PRIMARY_KEY;
    public static final ByteSource SECONDARY_KEY;
    public static final ByteSource TERTIARY_KEY;
    public static final ByteSource QUATERNARY_KEY;
    public static final Fixed EMPTY_BOUNDS;
    private static final int BUFFER_COUNT = 4;
    public static final boolean ENABLED = true;

    // Tag marking elements that are only applied from level index 2 on
    private static final ByteSource HIGH_DETAIL_TAG;
    // Suffix appended to identifiers to form node keys
    private static final ByteSource NODE_KEY_SUFFIX;
    private static ObjectPool pool;

    private boolean dirty;
    private boolean firstFrame;
    private boolean frozen;
    private boolean closing;
    private int pointerX;
    private int pointerY;

    private ObjectList blockList = null;
    private ObjectArray handleList = null;
    private ObjectArray cellList = null;
    private LinkMap frameList = null;
    private ObjectArray dirtyNodes = null;

    private int stateCounter;
    private int sessionCounter;
    private int timingStart;
    private int timingOffset;

    private ObjectMap listenerMap = null;
    private ObjectList cachedPath = null;
    private boolean active;
    private int panelIndex;
    private Fixed stateStart = null;
    private Fixed stateEnd = null;
    private boolean completed;
    private EngineState engineState = null;
    private SceneView scene = null;

    private boolean bonusActive;
    private boolean moved;
    private boolean resized;
    private boolean rotated;
    private boolean bonusUsed;

    private ObjectMap keyGroup = null;
    private ObjectList selectedSet = null;
    private boolean closingApplied = false;

    private void applyNodeEdit(ElementSpec spec, NodeSpec override, Child info) {
        if ((spec.tags == null || !spec.tags.contains(HIGH_DETAIL_TAG) || getLevelIndex() >= 2) && spec.layerId != null) {
            LayerBase target = scene.findLayer(spec.layerId);
            if (target != null) {
                if (target instanceof AnimatedLayer) {
                    AnimatedLayer animated = (AnimatedLayer) target;
                    if (override != null) {
                        animated.setNode(override);
                        override = null;
                    } else if (spec.frameName != null) {
                        animated.setFrameName(spec.frameName);
                    } else if (spec.frame != null) {
                        animated.setFrame(spec.frame);
                    }
                } else if (target instanceof SlotLayer) {
                    SlotLayer steerable = (SlotLayer) target;
                    int slotIndex = spec.slotIndex;
                    if (slotIndex < 0) {
                        slotIndex = 0;
                    }
                    if (override != null) {
                        steerable.setNode(slotIndex, override);
                        override = null;
                    } else if (spec.frameName != null) {
                        steerable.setFrameName(slotIndex, spec.frameName);
                    } else if (spec.frame != null) {
                        steerable.setFrame(slotIndex, spec.frame);
                    }
                }

                if (spec.style != null) {
                    target.applyStyle(spec.style, true);
                }

                Transform xform = null;
                if (spec.transformSpec != null) {
                    xform = spec.transformSpec.toTransform();
                }
                if (info != null) {
                    if (xform == null) {
                        xform = Transform.create();
                    }
                    xform.translateX.add((long) info.offsetX);
                    xform.translateY.add((long) info.offsetY);
                }
                if (xform != null) {
                    target.setTransform(xform);
                    xform.delete();
                }

                Fixed localTransform = null;
                if (spec.rotation != null) {
                    localTransform = spec.rotation.toFixed();
                }
                if (info != null) {
                    if (localTransform == null) {
                        localTransform = Fixed.create();
                    }
                    localTransform.add((long) info.rotation);
                }
                if (localTransform != null) {
                    target.setRotation(localTransform);
                    localTransform.delete();
                }

                Fixed sx = null;
                if (spec.scaleX != null) {
                    sx = spec.scaleX.toFixed();
                } else {
                    sx = Fixed.fromInt(1);
                }
                Fixed sy = null;
                if (spec.scaleY != null) {
                    sy = spec.scaleY.toFixed();
                } else {
                    sy = Fixed.fromInt(1);
                }
                if (info != null) {
                    Fixed scratch = Fixed.create();
                    scratch.set(info.scaleX);
                    sx.multiply(scratch);
                    scratch.set(info.scaleY);
                    sy.multiply(scratch);
                    scratch.delete();
                }
                if (!sx.equalsLong(1L) || !sy.equalsLong(1L)) {
                    target.setScale(sx, sy);
                }
                sx.delete();
                sy.delete();
            }
        }
        if (override != null) {
            override.delete();
        }
    }

    private ByteSource getMappedNode(ByteSource value) {
        return engineState != null && value != null && engineState.mappings != null ? engineState.mappings.lookup(value) : null;
    }

    private int getMappedInt(ByteSource value, int fallback) {
        return engineState != null && value != null && engineState.mappings != null ? PacketCodec.parseInt(engineState.mappings.lookup(value), fallback) : fallback;
    }

    private float getMappedFloat(ByteSource value, float fallback) {
        return engineState != null && value != null && engineState.mappings != null ? PacketCodec.parseFloat(engineState.mappings.lookup(value), fallback) : fallback;
    }

    private void resetFlags() {
        resetFlagsChain();
        clearFlags();
    }

    private void resetFlagsChain() {
        clearFlags();
    }

    public final void clearFlags() {
        bonusActive = false;
        moved = false;
        resized = false;
        rotated = false;
        bonusUsed = false;
    }

    public final void setListening(boolean value) {
        bonusActive = value;
    }

    public final void setMoved(boolean value) {
        moved = value;
    }

    public final boolean isMoved() {
        return moved;
    }

    public final void setResized(boolean value) {
        resized = value;
    }

    public final boolean isResized() {
        return resized;
    }

    public final void setRotated(boolean value) {
        rotated = value;
    }

    public final boolean isRotated() {
        return rotated;
    }

    public final void setFlagsMask(boolean value) {
        getInputState().setMask(1023);
    }

    private boolean recordKey(PooledKeyEvent ev) {
        if (!bonusActive) return false;
        if (ev.keyCode == 88 && (ev.modifiers & 3) != 0) bonusUsed = true;
        return false;
    }

    public int randomIndex(int maxValue) {
        return random.nextInt(maxValue);
    }

    public float randomFloat() {
        return random.nextFloat();
    }

    public void randomFixed(Fixed out) {
        if (out == null) return;
        out.set(random.nextFixed());
    }

    public void shuffleList(IntList list) {
        int n2 = list.size();
        for (int i2 = 0; i2 < n2 * 3; i2++) {
            int a = randomIndex(n2);
            int b = randomIndex(n2);
            if (a == b) a = (a + n2 / 2 + 1) % n2;
            int t = list.get(a);
            list.set(a, list.get(b));
            list.set(b, t);
        }
    }

    public void shuffleItems(ObjectList items) {
        int count = items.size();
        for (int j = 0; j < count * 3; j++) {
            int a = randomIndex(count);
            int b = randomIndex(count);
            if (a == b) a = (a + count / 2 + 1) % count;
            Object t = items.get(a);
            items.set(a, items.get(b));
            items.set(b, t);
        }
    }

    public void onPrepare() {}

    public void onCommit() {}

    public void onFinish() {}

    private void onIndexChanged(int index) {}

    protected void bind(Command cmd) {
        super.bind(cmd);
        if (!(cmd instanceof LayoutSpec)) {
            throw new RuntimeException(messageKeys[8] + cmd);
        }
        LayoutSpec spec = (LayoutSpec) cmd;
        resetFlags();
        resetSettings();
        loadStates();
        startScene();
        resetAll();
        applyLayout(spec);
        loadLayout(spec);
        resetSnapshot();
        finishUpdate();
    }

    public void onAttach() {}

    public void applyLayer(int arg0) {
        if (hasPlan()) {
            resetLayer(arg0);
            onFrame(arg0);
            setTextureLayer(arg0);
            setOverlayMode(arg0);
        }
        setPanelMode(arg0);
    }

    public void clearPending() {
        stopScene();
    }

    public void flushMoves() {
        stopTiming();
    }

    public void flushNodes() {
        resumeTiming();
    }

    public boolean handleMouseDown(PooledMouseEventC ev) {
        recordMouse(ev.x, ev.y);
        if (ev.primaryButton && setClickedAt(ev.x, ev.y)) return true;
        if (ev.secondaryButton && selectItemAt(true, ev.x, ev.y)) return true;
        return false;
    }

    public boolean handleMouseUp(PooledMouseEventD ev) {
        recordMouse(ev.x, ev.y);
        if (ev.primaryButton && releaseAt(ev.x, ev.y)) return true;
        if (ev.secondaryButton && selectItemAt(false, ev.x, ev.y)) return true;
        return false;
    }

    public boolean handleMouseDrag(PooledMouseEventB ev) {
        return recordMouse(ev.x, ev.y);
    }

    public boolean handleHover(PooledMouseEvent ev) {
        return recordMouse(ev.x, ev.y);
    }

    public boolean handleKey(PooledKeyEvent ev) {
        recordKey(ev);
        return false;
    }

    public boolean handleKeyAlt(PooledKeyEventB ev) {
        return false;
    }

    private void finishUpdate() {
        flushSets();
        closingApplied = closing;
    }

    private void flushSets() {
        clearSelection();
    }

    private void clearSelection() {
        ObjectIterator idit = selectedSet.iterator();
        while (idit.hasNext()) {
            ByteSource sid = (ByteSource) idit.next();
            deselectNode(sid);
        }
        idit.delete();
        selectedSet.clear();
        ObjectIterator git = keyGroup.keyIterator();
        while (git.hasNext()) {
            ByteSource key = (ByteSource) git.next();
            Object mapped = keyGroup.get(key);
            if (mapped instanceof ObjectArray) {
                ObjectArray list = (ObjectArray) mapped;
                list.deleteElements();
            }
        }
        git.delete();
        keyGroup.clear();
    }

    private ByteSource buildNodeKey(ByteSource ident) {
        if (ident == null) {
            throw new RuntimeException(messageKeys[54]);
        }
        ReportBuilder pkt = ReportBuilder.obtain();
        pkt.append(ident);
        pkt.append(NODE_KEY_SUFFIX);
        return pkt.build();
    }

    public ByteSource lookupNode(Object ident) {
        return lookupOrCreate(ident, false);
    }

    public ByteSource lookupOrCreate(Object ident, boolean clear) {
        if (ident == null) return null;
        if (ident instanceof ByteSource) {
            ByteSource sid = (ByteSource) ident;
            ByteSource key = buildNodeKey(sid);
            if (keyGroup.get(key) != null) {
                if (!clear) return key;
                removeNode(key.copy());
            }
            keyGroup.put(key.copy(), sid.copy());
            return key;
        }
        if (ident instanceof EntrySource) {
            EntrySource group = (EntrySource) ident;
            ByteSource key = buildNodeKey(group.getName());
            if (clear) removeNode(key.copy());
            if (keyGroup.get(key) != null) {
                if (!clear) return key;
                removeNode(key.copy());
            }
            ObjectArray list = ObjectArray.create();
            ObjectIterator it = group.members();
            while (it.hasNext()) {
                ByteSource child = (ByteSource) it.next();
                list.add(child.copy());
            }
            it.delete();
            keyGroup.put(key.copy(), list);
            return key;
        }
        throw new RuntimeException(messageKeys[31] + ident);
    }

    public void unselect(ByteSource key) {
        if (key == null) return;
        setSelected(key, true);
        if (key != null) {
            key.delete();
        }
    }

    public void removeNode(ByteSource key) {
        if (key == null) return;
        setSelected(key, true);
        Object mapped = keyGroup.get(key);
        if (mapped != null) {
            if (mapped instanceof ByteSource) {
                ByteSource sid = (ByteSource) mapped;
            } else if (mapped instanceof ObjectArray) {
                ObjectArray gid = (ObjectArray) mapped;
                gid.deleteElements();
            }
            keyGroup.remove(key);
        }
        if (key != null) {
            key.delete();
        }
    }

    public void syncSelection() {
        if (closingApplied == closing) return;
        closingApplied = closing;
        Sequencer st = getSequencer();
        if (st == null) return;
        if (closing) {
            ObjectIterator idit = keyGroup.keyIterator();
            while (idit.hasNext()) {
                ByteSource key = (ByteSource) idit.next();
                Object mapped = keyGroup.get(key);
                if (mapped instanceof ByteSource) {
                    ByteSource sid = (ByteSource) mapped;
                    if (st.isPlaying(sid)) {
                        st.stop(sid);
                        if (!selectedSet.contains(sid)) {
                            selectedSet.add(sid.copy());
                        }
                    }
                } else if (mapped instanceof ObjectArray) {
                    ObjectArray list = (ObjectArray) mapped;
                    int m = list.size();
                    for (int n = 0; n < m; n++) {
                        ByteSource sid = (ByteSource) list.get(n);
                        if (st.isPlaying(sid)) {
                            st.stop(sid);
                            if (!selectedSet.contains(sid)) {
                                selectedSet.add(sid.copy());
                            }
                        }
                    }
                }
            }
            idit.delete();
            return;
        }
        ObjectIterator idit = selectedSet.iterator();
        while (idit.hasNext()) {
            ByteSource sid = (ByteSource) idit.next();
            st.play(sid);
        }
        idit.delete();
        selectedSet.clear();
    }

    private void selectNode(ByteSource id) {
        if (id == null) return;
        Sequencer st = getSequencer();
        if (st == null) return;
        if (closingApplied && st.isPlaying(id)) {
            if (!selectedSet.contains(id)) {
                selectedSet.add(id.copy());
            }
            return;
        }
        st.play(id);
    }

    private void selectItem(ByteSource id, boolean pushState) {
        if (id == null) return;
        Sequencer st = getSequencer();
        if (st == null) return;
        if (pushState && !st.isPlaying(id)) return;
        st.stop(id);
        if (closingApplied && st.isPlaying(id)) {
            selectedSet.remove(id);
        }
    }

    public void selectAt(ByteSource key, int index) {
        if (getSequencer() == null) return;
        if (key == null) return;
        Object mapped = keyGroup.get(key);
        if (mapped == null) return;
        if (mapped instanceof ByteSource) {
            selectNode((ByteSource) mapped);
        } else if (mapped instanceof ObjectArray) {
            ObjectArray list = (ObjectArray) mapped;
            int m = list.size();
            if (m == 0) return;
            int n = (index < 0) ? randomIndex(m) : (index % m);
            selectNode((ByteSource) list.get(n));
        }
    }

    public void selectAny(ByteSource key) {
        selectAt(key, -1);
    }

    public void deselectNode(ByteSource key) {
        setSelected(key, false);
    }

    public void setSelected(ByteSource key, boolean pushState) {
        if (getSequencer() == null) return;
        if (key == null) return;
        Object mapped = keyGroup.get(key);
        if (mapped == null) return;
        if (mapped instanceof ByteSource) {
            selectItem((ByteSource) mapped, pushState);
        } else if (mapped instanceof ObjectArray) {
            ObjectArray list = (ObjectArray) mapped;
            int m = list.size();
            for (int n = 0; n < m; n++) {
                selectItem((ByteSource) list.get(n), pushState);
            }
        }
    }

    public int countChildren(ByteSource key) {
        if (getSequencer() == null) return 0;
        if (key == null) return 0;
        Object mapped = keyGroup.get(key);
        if (mapped == null) return 0;
        if (mapped instanceof ByteSource) return 1;
        if (mapped instanceof ObjectArray) return ((ObjectArray) mapped).size();
        return 0;
    }

    public void setWeight(ByteSource key, float value) {
        Sequencer st = getSequencer();
        if (st == null) return;
        if (key == null) return;
        Object mapped = keyGroup.get(key);
        if (mapped == null) return;
        if (mapped instanceof ByteSource) {
            st.setVolume((ByteSource) mapped, value);
        } else if (mapped instanceof ObjectArray) {
            ObjectArray list = (ObjectArray) mapped;
            int m = list.size();
            for (int n = 0; n < m; n++) {
                st.setVolume((ByteSource) list.get(n), value);
            }
        }
    }

    public static Board obtain() {
        return (Board) pool.obtain();
    }

    public void delete() {
        pool.release(this);
    }

    public void reuse() {
        super.reuse();
        dirty = false;
        firstFrame = true;
        frozen = false;
        completed = false;
        active = false;
        blockList = ObjectList.obtain();
        handleList = ObjectArray.create();
        cellList = ObjectArray.create();
        frameList = LinkMap.create();
        dirtyNodes = ObjectArray.create();
        listenerMap = ObjectMap.create();
        cachedPath = ObjectList.obtain();
        pointerX = -1;
        pointerY = -1;
        keyGroup = ObjectMap.create();
        selectedSet = ObjectList.obtain();
        setState(0);
        onPrepare();
    }

    public void recycle() {
        releaseHandles();
        releaseScene();
        releaseStates();
        resetSession();
        detachOverlay();
        detachPanel();
        releaseSnapshot();
        flushSets();
        resetFlagsChain();
        blockList.delete();
        blockList = null;
        handleList.delete();
        handleList = null;
        cellList.delete();
        cellList = null;
        frameList.delete();
        frameList = null;
        dirtyNodes.delete();
        dirtyNodes = null;
        listenerMap.delete();
        listenerMap = null;
        cachedPath.delete();
        cachedPath = null;
        keyGroup.delete();
        keyGroup = null;
        selectedSet.delete();
        selectedSet = null;
        super.recycle();
    }

    private void onStart() {}

    private void onStop() {}

    private void resetLayer(int index) {}

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // Masks the first character of one-character inputs; longer inputs pass through unchanged
    private static char[] fromStringChars(String in) {
        char[] cs0 = in.toCharArray();
        int length;
        do {
            length = cs0.length;
            if (length >= 2) {
                return cs0;
            }
        } while (length == 0);
        cs0[0] ^= 0x72;
        return cs0;
    }

    // XORs every character with a repeating five-value key and interns the result
    private static String xorChars(char[] cs) {
        int i = 0;
        do {
            char c = cs[i];
            switch (i % 5) {
                case 0:
                    c ^= 54;
                    break;
                case 1:
                    c ^= 27;
                    break;
                case 2:
                    c ^= 9;
                    break;
                case 3:
                    c ^= 29;
                    break;
                default:
                    c ^= 114;
                    break;
            }
            cs[i] = c;
            i++;
        } while (i < cs.length);
        return new String(cs).intern();
    }
}
