package app.effect2;

import app.graphics.ControlAction;
import app.graphics.Drawer;
import app.graphics.LayoutSpec;
import app.graphics.PooledCommand;
import app.graphics.RecordSpec;
import app.graphics.RecyclableTextState;
import app.graphics.StyleRef;
import app.effect2.graphics.Substitution;
import app.graphics.Vehicle;
import base.input.FocusHandler;
import base.input.FrameHandler;
import base.input.KeyHandler;
import base.input.MotionHandler;
import base.input.ResizeHandler;
import base.input.TouchHandler;
import base.util.Timer;
import neat.crypt.ByteSource;
import neat.crypt.ObjectArray;
import neat.crypt.ObjectMap;
import neat.crypt.ObjectIterator;
import neat.crypt.ObjectList;
import neat.crypt.ReportBuilder;
import neat.crypt.dump.Resource;
import neat.crypt.dump.ResourceRef;
import neat.geom.Fixed;
import neat.geom.Point;
import neat.geom.linear.Vector3;

/**
 * Channel that tracks a selected record of its layout spec together with
 * its result state, drawers, widgets and playback rate.
 */
public class Board extends app.game.Channel implements TouchHandler, KeyHandler, MotionHandler,
        FocusHandler, ResizeHandler, FrameHandler, BeatListener, ScoreListener, ChartListener {

    public static final boolean TRACE_ENABLED = false;
    public static final boolean STRICT_MODE = false;
    public static final ByteSource EMPTY_KEY;
    public static final Fixed EMPTY_BOUNDS;
    private static final int BUFFER_COUNT = 4;
    public static final boolean ENABLED = true;
    private static final int INDEX_2 = 2;

    private boolean baselineEnabled;
    private Fixed baseline = null;
    private boolean paused;

    /** Optional acceptor; without one every action is accepted. */
    private AutoPlayController acceptor = null;

    private Animator animator = null;
    private ObjectMap nodes = null;
    private ObjectList cachedPath = null;
    private EnvelopeEffect envelope = null;

    // ── Selection state ──────────────────────────────────────────────
    private boolean active;
    private ObjectArray cursor2 = null;
    private boolean selected;
    private int selectedIndex;
    private ByteSource lastMove = null;
    private ByteSource nextMove = null;
    private int hitMode;
    private boolean looped;
    private int retryCount;
    private int threshold;
    private boolean resultAttached;
    private ResultState resultState = null;
    private boolean reversed;
    private boolean clipped;
    private boolean repeating;
    private boolean frozen;
    private StyleRef style = null;

    // ── Rate state ───────────────────────────────────────────────────
    private Fixed bounds = null;
    private Fixed decreaseFactor = null;
    private Fixed settleFactor = null;
    private Fixed increaseFactor = null;
    private int eventCount;
    private int lowGradeCount;
    private int midGradeCount;
    private Fixed upperLimit = null;
    private Fixed lowerLimit = null;
    private int rampStart;
    private int lowGradeAllowance;
    private int lowGradeAllowanceStep;
    private int midGradeAllowance;
    private int midGradeAllowanceStep;
    private Fixed upperRampTarget = null;
    private int upperRampLength;
    private Fixed lowerRampTarget = null;
    private int lowerRampLength;

    private ObjectMap keyRegistry = null;
    private boolean skeletalState;
    private Drawer selectionDrawer = null;
    private Drawer drawer = null;
    private float[] coords = null;
    private int[] indices = null;
    private boolean layoutDirty;
    private boolean layoutLocked;
    private Scheduler scheduler = null;
    private ScheduledItem scheduledItem = null;
    private boolean scheduleActive;
    private boolean schedulePaused;
    private StyleRef overlayStyle = null;
    private Timer timer = null;
    private boolean inputEnabled;
    private boolean inputBlocked;
    private boolean autoAdvance;
    private boolean finished;
    private boolean aborted;
    private ObjectMap pendingKeys = null;
    private ObjectList pendingEffects = null;
    private boolean disposed = false;
    private boolean started;
    private int frameCount;
    private float[] offsets = new float[3];
    private int offsetIndex;
    private float startScale;
    private float endScale;
    private int lastFrame;
    public static boolean debugMode = false;

    public boolean accepts(Action action) {
        if (acceptor == null) {
            return true;
        }
        return acceptor.accepts(action);
    }

    // ── Texture ──────────────────────────────────────────────────────

    private void bindTexture(LayoutSpec spec) {
        releaseTexture();
        if (spec.textureRef == null) return;
        Resource res = spec.textureRef.resolve();
        if (!(res instanceof Vehicle)) {
            throw new RuntimeException(messageKeys[48] + spec.textureRef);
        }
        Vehicle pack = (Vehicle) res;
        animator = Animator.obtain(this);
        animator.load(pack);
        pack.delete();
        spec.textureRef.release();
    }

    private void releaseTexture() {
        if (animator != null) {
            animator.delete();
            animator = null;
        }
    }

    public Animator getTexture() { return animator; }

    public void applyTextureEdit(int index, ByteSource base, ByteSource sheet,
        Vector3 value, int flags) {
        if (animator != null) {
            animator.apply(index, base, sheet, value, flags);
        }
    }

    private void setTextureLayer(int value) {
        if (animator != null) animator.setLayer(value);
    }

    private void flushTexture() {
        if (animator != null) animator.flush();
    }

    // ── Nodes ────────────────────────────────────────────────────────

    private void registerNode(ByteSource key, int role, int slot, ByteSource link) {
        if (key == null) throw new RuntimeException(messageKeys[37] + key);
        TileGrid node = TileGrid.obtain();
        nodes.put(key.duplicate(), node);
        node.setup(key, role, slot, link);
    }

    private void clearNodes() { nodes.clear(); }

    public TileGrid getNode(ByteSource key) {
        return (TileGrid) nodes.get(key);
    }

    // ── Widgets ──────────────────────────────────────────────────────

    public BaseEffect createWidget(ResourceRef ref, Vector3 value) {
        if (ref == null || value == null) return null;
        Resource res = ref.resolve();
        if (!(res instanceof PooledCommand)) {
            throw new RuntimeException(messageKeys[46] + ref);
        }
        PooledCommand def = (PooledCommand) res;
        BaseEffect w = def.fail(this);
        cachedPath.add(w);
        w.initialize(def);
        def.delete();
        ref.release();
        w.updateMatrix(value);
        return w;
    }

    private void releaseWidgets() {
        ObjectList old = cachedPath;
        cachedPath = ObjectList.obtain();
        ObjectIterator iter = old.iterator();
        while (iter.hasNext()) {
            ((BaseEffect) iter.next()).updateFrame();
        }
        iter.delete();
        old.delete();
    }

    /** Called by a widget when it deregisters itself. */
    final void removeWidget(BaseEffect w) {
        cachedPath.remove(w);
    }

    private void updateWidgets(int index) {
        ObjectIterator iter = cachedPath.iterator();
        while (iter.hasNext()) {
            BaseEffect w = (BaseEffect) iter.next();
            w.onStep(index);
            if (w.isDeleted()) w.updateFrame();
        }
        iter.delete();
    }

    // ── Overlay envelope ─────────────────────────────────────────────

    private void prepareOverlay(ControlAction spec) {
        releaseOverlay();
        if (spec.target == null) return;
        envelope = EnvelopeEffect.obtain(this);
        envelope.configure(spec);
        if (!envelope.isStarted()) {
            envelope.delete();
            envelope = null;
        }
    }

    private void releaseOverlay() {
        if (envelope != null) {
            envelope.delete();
            envelope = null;
        }
    }

    public EnvelopeEffect getOverlay() { return envelope; }

    private void beginOverlay() {
        if (envelope != null) envelope.trigger();
    }

    private void endOverlay() {
        if (envelope != null) envelope.release();
    }

    private void setOverlayIndex(int value) {
        if (envelope != null) envelope.tick(value);
    }

    // ── Records and result states ────────────────────────────────────

    private void loadStates() {
        releaseStates();
        LayoutSpec spec = (LayoutSpec) getSpec();
        if (spec.records == null) return;

        cursor2 = ObjectArray.create();
        int count = spec.records.size();
        for (int index = 0; index < count; index++) {
            RecordSpec rec = (RecordSpec) spec.records.at(index);
            if (rec.textRef != null) {
                Resource res = rec.textRef.resolve();
                if (res != null) {
                    if (!(res instanceof RecyclableTextState)) {
                        throw new RuntimeException(messageKeys[44] + rec.textRef);
                    }
                    cursor2.put(index, res);
                }
            }
        }

        hitMode = -1;
        looped = false;
        retryCount = 3;
        threshold = -1;
        reversed = false;
        clipped = true;
        repeating = true;
        frozen = false;
        resultAttached = false;
        resultState = ResultState.obtain(this);
        bounds = Fixed.of(1);
        if (spec.startBounds != null) decreaseFactor = spec.startBounds.copy();
        if (spec.endBounds != null) settleFactor = spec.endBounds.copy();
        if (spec.midBounds != null) increaseFactor = spec.midBounds.copy();
        eventCount = 0;
        lowGradeCount = 0;
        midGradeCount = 0;
        if (spec.hitBounds != null) upperLimit = spec.hitBounds.copy();
        if (spec.pivotBounds != null) lowerLimit = spec.pivotBounds.copy();
        rampStart = spec.rampStart;
        lowGradeAllowance = spec.allowance;
        lowGradeAllowanceStep = spec.stepSpan;
        midGradeAllowance = spec.ticks;
        midGradeAllowanceStep = spec.ticksAlt;
        if (spec.fontBounds != null) upperRampTarget = spec.fontBounds.copy();
        upperRampLength = spec.limit;
        if (spec.extraBounds != null) {
            lowerRampTarget = spec.extraBounds.copy();
        }
        lowerRampLength = spec.maxLevel;
        keyRegistry = ObjectMap.create();
        skeletalState = false;
        selected = false;
        selectedIndex = -1;
        active = true;
    }

    private void releaseStates() {
        if (!active) return;
        clearSelection();
        active = false;
        if (cursor2 != null) {
            cursor2.clear();
            cursor2.delete();
            cursor2 = null;
        }
        resultAttached = false;
        if (resultState != null) {
            resultState.delete();
            resultState = null;
        }
        selected = false;
        selectedIndex = -1;
        if (bounds != null) {
            bounds.delete();
            bounds = null;
        }
        if (decreaseFactor != null) {
            decreaseFactor.delete();
            decreaseFactor = null;
        }
        if (settleFactor != null) {
            settleFactor.delete();
            settleFactor = null;
        }
        if (increaseFactor != null) {
            increaseFactor.delete();
            increaseFactor = null;
        }
        if (upperLimit != null) {
            upperLimit.delete();
            upperLimit = null;
        }
        if (lowerLimit != null) {
            lowerLimit.delete();
            lowerLimit = null;
        }
        if (upperRampTarget != null) {
            upperRampTarget.delete();
            upperRampTarget = null;
        }
        if (lowerRampTarget != null) {
            lowerRampTarget.delete();
            lowerRampTarget = null;
        }
        if (keyRegistry != null) {
            keyRegistry.clear();
            keyRegistry.delete();
            keyRegistry = null;
        }
    }

    /** Returns whether a text state exists for the record matching the key pair. */
    public boolean hasEntry(ByteSource keyA, ByteSource keyB) { return findEntry(keyA, keyB) != null; }

    /** Returns the text state of the record matching the key pair, or null. */
    public RecyclableTextState findEntry(ByteSource keyA, ByteSource keyB) {
        if (!active) return null;
        if (cursor2 == null) return null;
        int index = findEntryIndex(keyA, keyB);
        if (index >= 0 && index < cursor2.size()) {
            return (RecyclableTextState) cursor2.get(index);
        }
        return null;
    }

    /**
     * Resolves the record index for the key pair: a record matching both
     * keys wins over one where only one side has a secondary key.
     */
    private int findEntryIndex(ByteSource keyA, ByteSource keyB) {
        if (!active) return -1;
        LayoutSpec board = (LayoutSpec) getSpec();
        if (board.records == null) return -1;
        int exact = -1;
        int partial = -1;
        int count = board.records.size();
        for (int index = 0; index < count; index++) {
            RecordSpec rec = (RecordSpec) board.records.at(index);
            if (rec.keyA.equals(keyA)) {
                if (keyB == null) {
                    if (rec.keyB == null) exact = index;
                    else partial = index;
                } else {
                    if (rec.keyB == null) partial = index;
                    else if (rec.keyB.equals(keyB)) exact = index;
                }
            }
        }
        if (exact >= 0) return exact;
        if (partial >= 0) return partial;
        return -1;
    }

    private RecordSpec findRecord(ByteSource keyA, ByteSource keyB) {
        LayoutSpec board = (LayoutSpec) getSpec();
        if (board.records == null) return null;
        int index = findEntryIndex(keyA, keyB);
        if (index < 0) return null;
        return (RecordSpec) board.records.at(index);
    }

    // ── Selection ────────────────────────────────────────────────────

    public boolean selectEntry(ByteSource keyA, ByteSource keyB) {
        clearSelection();
        LayoutSpec board = (LayoutSpec) getSpec();
        if (board.records == null) return false;

        selectedIndex = findEntryIndex(keyA, keyB);
        if (selectedIndex < 0) return false;

        RecordSpec rec = (RecordSpec) board.records.at(selectedIndex);

        selected = true;
        if (keyA != null) lastMove = keyA.duplicate();
        if (keyB != null) nextMove = keyB.duplicate();

        hitMode = rec.stepCount;
        looped = rec.looped;
        retryCount = rec.retryCount;
        if (retryCount < 0) {
            retryCount = looped ? 4 : 3;
        }
        threshold = rec.threshold;

        reversed = rec.reversedFlag;
        clipped = rec.clippedFlag;
        repeating = rec.repeatingFlag;
        frozen = rec.frozenFlag;

        RecyclableTextState st = findEntry(keyA, keyB);
        if (st != null) {
            resultAttached = true;
            resultState.attach(st);
        }

        if (rec.styleRef != null) {
            style = (StyleRef) rec.styleRef.resolve();
            if (style == null) {
                throw new RuntimeException(messageKeys[53] + rec.styleRef);
            }
        }

        keyRegistry.clear();
        skeletalState = false;

        // Selection drawer.
        if (rec.drawRef != null) {
            Resource res = rec.drawRef.resolve();
            if (!(res instanceof Drawer)) {
                throw new RuntimeException(messageKeys[52] + rec.drawRef);
            }
            selectionDrawer = (Drawer) res;
            return true;
        }
        throw new RuntimeException(messageKeys[51] + rec);
    }

    public void clearSelection() {
        if (!selected) return;
        releaseOverride();
        selected = false;
        selectedIndex = -1;
        if (lastMove != null) { lastMove.delete(); lastMove = null; }
        if (nextMove != null) { nextMove.delete(); nextMove = null; }
        resultAttached = false;
        if (resultState != null) resultState.release();
        if (style != null) {
            style.delete();
            style = null;
        }
        if (selectionDrawer != null) {
            selectionDrawer.delete();
            selectionDrawer = null;
        }
    }

    // ── Customization ────────────────────────────────────────────────

    private void setOverrideTarget(ResourceRef ref) {
        releaseOverride();
        if (ref == null) return;
        Resource res = ref.resolve();
        if (!(res instanceof Drawer)) {
            throw new RuntimeException(messageKeys[52] + ref);
        }
        drawer = (Drawer) res;
    }

    private void releaseOverride() {
        if (drawer != null) {
            drawer.delete();
            drawer = null;
        }
    }

    // ── Query / lifecycle ────────────────────────────────────────────

    public boolean hasSelection() { return active && selected; }
    public boolean hasResultState() { return active && resultAttached; }

    public ResultState getResultState() {
        if (!hasResultState()) return null;
        return resultState;
    }

    public ByteSource getPrimaryKey() {
        if (!hasSelection()) return null;
        return lastMove;
    }

    /**
     * Returns the supplied key if non-null, otherwise the selected primary key.
     */
    public ByteSource resolveKey(ByteSource fallback) {
        if (fallback != null) return fallback;
        return getPrimaryKey();
    }

    public ByteSource getSecondaryKey() {
        if (!hasSelection()) return null;
        return nextMove;
    }

    public int getHitMode() {
        if (!hasSelection()) return -1;
        return hitMode;
    }

    public StyleRef getStyle() {
        if (!hasSelection()) return null;
        return style;
    }

    public int getResultIndex() {
        ResultState st = getResultState();
        if (st == null) return -1;
        return st.getIndex();
    }

    public int getResultWidth() {
        ResultState st = getResultState();
        if (st == null) return -1;
        return st.getWidth();
    }

    public int getResultHeight() {
        ResultState st = getResultState();
        if (st == null) return -1;
        return st.getHeight();
    }

    public boolean isResultActive() {
        ResultState st = getResultState();
        if (st == null) return false;
        return st.isActive();
    }

    public void resetPaused() {
        paused = false;
        skeletalState = false;
    }

    public void setPaused(boolean value) {
        paused = value;
        skeletalState = value;
    }

    public boolean isPaused() { return skeletalState; }

    public int getHitPosition() {
        ResultState st = getResultState();
        if (st == null) return -1;
        return st.getPosition();
    }

    public ByteSource getHitKey() {
        int position = getHitPosition();
        if (position < 0) return null;
        return getStepKey(position);
    }

    public boolean hasHitFlag() {
        ResultState st = getResultState();
        if (st == null) return false;
        return st.isHitActive();
    }

    public int getHitCount() {
        ResultState st = getResultState();
        if (st == null) return 0;
        return st.getCount();
    }

    /**
     * Builds the key for the given step. Returns null if there is no
     * primary key.
     */
    public ByteSource getStepKey(int index) {
        ByteSource base = getPrimaryKey();
        if (base == null) return null;
        return buildKey(base, index);
    }

    /** Builds the key for the given zero-based step; the base key is not used. */
    public ByteSource buildKey(ByteSource base, int index) {
        ReportBuilder sb = ReportBuilder.create();
        sb.append(messageKeys[34]);
        sb.appendInt(index + 1);
        return sb.build();
    }

    public boolean hasPointerState() {
        ResultState st = getResultState();
        if (st == null) return false;
        return st.hasKey();
    }

    public int getPointerIndex() {
        ResultState st = getResultState();
        if (st == null) return -1;
        return st.getPointer();
    }

    public int getPointerDepth() {
        ResultState st = getResultState();
        if (st == null) return -1;
        return st.getDepth();
    }

    public boolean isPointerActive() {
        ResultState st = getResultState();
        if (st == null) return false;
        return st.isPointerOn();
    }

    // ── Fields of the selected record ────────────────────────────────

    public boolean isPrimaryHit() {
        if (!hasSelection()) return false;
        if (isSecondaryActive()) return true;
        if (isPrimaryActive()) return false;
        return looped;
    }

    public int getHitPriority() {
        if (!hasSelection()) return 0;
        if (isSecondaryActive()) return 2;
        if (threshold >= 0 && getHitPosition() < threshold) return 2;
        return retryCount;
    }

    public boolean isReversed() {
        if (!hasSelection()) return false;
        return reversed;
    }

    public boolean isClipped() {
        if (!hasSelection()) return false;
        return clipped;
    }

    public boolean isRepeating() {
        if (!hasSelection()) return false;
        return repeating;
    }

    public boolean isFrozen() {
        if (!hasSelection()) return false;
        return frozen;
    }

    /** Returns the override drawer if set, else the selection drawer. */
    public Drawer getActiveTarget() {
        if (!hasSelection()) return null;
        if (drawer != null) return drawer;
        return selectionDrawer;
    }

    public int getActiveIndex() {
        if (!hasSelection()) return -1;
        if (selectionDrawer != null) return selectionDrawer.drawIndex;
        return -1;
    }

    // ── Rate ─────────────────────────────────────────────────────────

    public void resetRate() {
        if (baseline != null) baseline.set(1L);
        if (bounds != null) bounds.set(1L);
        eventCount = 0;
        lowGradeCount = 0;
        midGradeCount = 0;
        onRateChanged();
    }

    public void setSpeed(float value) {}

    private void applyRate(Point value) {
        if (bounds != null) {
            bounds.set(value);
        }
        if (app.Config.rateSync && app.Platform.audioReady) {
            getPlayer().setRate(bounds);
        }
        onRateChanged();
    }

    public Point getRate() {
        if (hasSelection()) return bounds;
        if (baselineEnabled) return baseline;
        return Fixed.DEFAULT;
    }

    /** Steps past the ramp start, or -1 while the ramp has not begun. */
    private int getRampProgress() {
        if (!hasSelection()) return -1;
        if (isResultActive()) return -1;
        int position = getHitPosition();
        if (rampStart > 0 && position >= rampStart) {
            return position - rampStart;
        }
        return -1;
    }

    public void decreaseRate() {
        if (!hasSelection()) return;
        if (isResultActive()) return;
        beforeRateUpdate();
        if (decreaseFactor == null) return;
        if (eventCount < 5) {
            System.err.println(messageKeys[1] + eventCount);
            return;
        }
        int progress = getRampProgress();
        boolean ramping = progress >= 0;
        Fixed next = Fixed.obtain();
        next.assign(bounds);
        next.scale(decreaseFactor);
        if (next.isGreaterThan(bounds)) {
            next.assign(bounds);
        }
        if (lowerLimit != null) {
            Fixed floor = Fixed.obtain();
            floor.assign(lowerLimit);
            if (ramping && lowerRampTarget != null && lowerRampLength > 0) {
                // Move the floor from the lower limit towards the ramp target.
                floor.assign(lowerRampTarget).subtract(lowerLimit);
                int step = progress;
                if (step > lowerRampLength) step = lowerRampLength;
                floor.multiplyBy((long) step).divideBy((long) lowerRampLength);
                floor.add(lowerLimit);
            }
            if (next.isLessThan(floor)) {
                next.assign(floor);
            }
            floor.delete();
        }
        applyRate(next);
        next.delete();
        eventCount = 0;
        lowGradeCount = 1000;
        midGradeCount = 1000;
    }

    public void increaseRate() {
        if (!hasSelection()) return;
        if (!isResultActive()) {
            beforeRateUpdate();
            int progress = getRampProgress();
            boolean ramping = progress >= 0;
            Fixed next = Fixed.obtain();
            next.assign(bounds);
            if (next.isGreaterThan(1L)) {
                if (settleFactor != null) {
                    next.scale(settleFactor);
                }
            } else if (increaseFactor != null) {
                // Only grow while the grade counters stay within their allowances.
                boolean allowed = true;
                if (lowGradeAllowance >= 0) {
                    int allowance = lowGradeAllowance;
                    if (ramping && lowGradeAllowanceStep > 0) {
                        allowance += progress / lowGradeAllowanceStep;
                    }
                    if (lowGradeCount > allowance) allowed = false;
                }
                if (midGradeAllowance >= 0) {
                    int allowance = midGradeAllowance;
                    if (ramping && midGradeAllowanceStep > 0) {
                        allowance += progress / midGradeAllowanceStep;
                    }
                    if (midGradeCount > allowance) allowed = false;
                }
                if (allowed) {
                    next.scale(increaseFactor);
                }
            }
            if (next.isLessThan(bounds)) {
                next.assign(bounds);
            }
            if (upperLimit != null) {
                Fixed ceiling = Fixed.obtain();
                ceiling.assign(upperLimit);
                if (ramping && upperRampTarget != null && upperRampLength > 0) {
                    // Move the ceiling from the upper limit towards the ramp target.
                    ceiling.assign(upperRampTarget).subtract(upperLimit);
                    int step = progress;
                    if (step > upperRampLength) step = upperRampLength;
                    ceiling.multiplyBy((long) step).divideBy((long) upperRampLength);
                    ceiling.add(upperLimit);
                }
                if (next.isGreaterThan(ceiling)) {
                    next.assign(ceiling);
                }
                ceiling.delete();
            }
            applyRate(next);
            next.delete();
        }
        eventCount = 0;
        lowGradeCount = 0;
        midGradeCount = 0;
    }

    public void recordResult(boolean counted) {
        HitResult result = getLastResult();
        if (result == null) return;
        if (counted) eventCount++;
        int grade = result.getGrade();
        if (grade <= 0) {
            lowGradeCount++;
        } else if (grade <= 1) {
            midGradeCount++;
        }
    }

    private void onRateChanged() {}

    private void beforeRateUpdate() {}

    private void reportRate(int channel, int value, Point amount) {}

    final void reportFirstRate(int value, Point amount) {
        reportRate(0, value, amount);
    }

    final void reportSecondRate(int value, Point amount) {
        reportRate(1, value, amount);
    }

    // ── Marked keys ──────────────────────────────────────────────────

    public void markKey(ByteSource key) {
        if (hasSelection() && key != null) {
            if (isKeyMarked(key)) return;
            keyRegistry.put(key.duplicate(), key.duplicate());
        }
    }

    public boolean isKeyMarked(ByteSource key) {
        if (hasSelection() && key != null) {
            return keyRegistry.containsKey(key);
        }
        return false;
    }

    /**
     * Returns the replacement of the last substitution for {@code key}
     * that passes the filter given by {@code mode}, or null.
     */
    public ByteSource findSubstitute(ByteSource key, int mode) {
        if (!active) return null;
        LayoutSpec spec = (LayoutSpec) getSpec();
        if (spec.substitutions == null) return null;
        int match = -1;
        int fallback = -1;
        int count = spec.substitutions.size();
        for (int index = 0; index < count; index++) {
            Substitution sub = (Substitution) spec.substitutions.at(index);
            if (sub.original.equals(key)) {
                switch (mode) {
                    case 0:
                        if (sub.restricted) {
                            continue;
                        }
                        break;
                    case 1:
                        if (!sub.restricted || !sub.positive) {
                            continue;
                        }
                        break;
                    case 2:
                        if (!sub.restricted || sub.positive) {
                            continue;
                        }
                        break;
                    default:
                        break;
                }
                match = index;
            }
        }
        int found = -1;
        if (match >= 0) {
            found = match;
        } else if (fallback >= 0) {
            found = fallback;
        }
        if (found < 0) return null;
        return ((Substitution) spec.substitutions.at(found)).replacement;
    }
}
