package app.effect2;

import app.BuildFlags;
import app.Preferences;
import app.graphics.PooledNode;
import neat.crypt.ByteSource;
import neat.crypt.ObjectList;
import neat.crypt.IntList;
import neat.crypt.ObjectIterator;
import neat.crypt.ObjectList;
import neat.crypt.PacketCodec;
import neat.crypt.ReportBuilder;
import neat.geom.Fixed;
import neat.geom.Point;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * Pooled per-board stage controller.
 *
 * <p>A stage owns the result slots, the used/free slot index caches, the
 * tracked units and the tuning values read from a {@link PooledNode}. It
 * computes unit speeds and chooses the slot a unit is placed in.
 */
public class Stage implements Poolable {

    // Input range over which the ramp length is interpolated.
    private static final int RAMP_LOW_INPUT = 800;
    private static final int RAMP_HIGH_INPUT = 1200;
    private static final int RAMP_MAX_STEPS = 25;
    private static final int RAMP_MIN_STEPS = 15;
    private static final boolean LOCAL_DEBUG = false;
    private static final int MILLIS = 1000;
    private static ObjectPool pool;
    public static final boolean DEBUG = false;

    private Board owner = null;

    // ---- Lifecycle flags ------------------------------------------------
    private boolean frozen;
    private boolean started;                     // set by begin, cleared by release

    // ---- Result slots ---------------------------------------------------
    private int size;                            // number of result slots
    private int count;                           // requested slot count (0 = derived from the cursor)
    private int maxLimit;                        // upper bound for the slot count
    private int budget;                          // raw slot budget before the rate adjustment
    private int offset;                          // rate offset used by recalculate
    private ObjectList items;                    // result slots
    private ByteSource lastSlot;                 // slot created for an index past the result slots
    private IntList usedCache;                   // indices handed out by nextIndex
    private IntList freeCache;                   // indices still available for nextIndex

    // ---- Runtime tracking -----------------------------------------------
    private boolean prepared;                    // configure finished
    private boolean running;                     // set by start, cleared by stop
    private int timeoutTicks;                    // time left before the units are rescanned
    private ObjectList entries;                   // tracked units
    private int upgradeCount;                    // number of Counter events seen
    private Fixed inputBuffer;
    private int inputPriority;
    private int inputSubPriority;
    private int level;                           // current level (0..99)
    private boolean timerReady;                  // true once the speed ramp has finished
    private Fixed mainTimer;
    private Fixed baseTimer;
    private Fixed stepTimer;                     // upper bound for mainTimer
    private Fixed extraTimer;                    // lower bound for mainTimer
    private int ignoredA;                        // ramp length derived from the input
    private int ignoredB;

    // ---- Speed curve ----------------------------------------------------
    private Fixed valueA;
    private Fixed valueB;
    private Fixed valueC;
    private Fixed valueD;
    private Fixed valueE;
    private Fixed valueF;
    private Fixed valueG;
    private Fixed valueH;
    private Fixed valueI;
    private Fixed valueJ;
    private Fixed accumulator;                   // valueI blended towards valueG by the input
    private Fixed outputBuffer;
    private Fixed gainBuffer;                    // target speed while pushed
    private Fixed limitBuffer;                   // target speed while trying
    private int limitThreshold;
    private Fixed penaltyBuffer;
    private int penaltyLimit;
    private Fixed bonusBuffer;
    private Fixed bonusCap;
    private Fixed rateBuffer;
    private Fixed rateCap;
    private Fixed decayBuffer;
    private Fixed decayCap;
    private Fixed decayFloor;
    private Fixed timedBuffer;                   // minimum speed while active

    // ---- Active state ---------------------------------------------------
    private boolean active;
    private int threshold;
    private Fixed scoreA;
    private Fixed scoreB;
    private Fixed scoreC;
    private Fixed scoreTotal;
    private Fixed scoreD;
    private int sortKey;
    private int maxSteps;
    private Fixed penaltyTotal;
    private Fixed pendingPenalty;
    private Fixed pushBuffer;
    private Fixed pullBuffer;
    private Fixed tryBuffer;
    private Fixed targetBuffer;
    private ByteSource targetAux;                // kinds to pick from when the boost countdown ends
    private Fixed boostBuffer;                   // boost countdown
    private Fixed boostCap;                      // carry-over of the boost countdown
    private Fixed targetExtra;
    private Fixed targetCap;                     // countdown for special slots

    // ---- Wave scaling ---------------------------------------------------
    private Fixed shieldBuffer;
    private Fixed shieldCap;
    private Fixed shieldFloor;
    private Fixed guardBuffer;
    private Fixed guardCap;
    private Fixed guardFloor;
    private Fixed bonusA;
    private Fixed bonusACap;
    private Fixed bonusAFloor;
    private Fixed fadeBuffer;
    private Fixed fadeCap;
    private Fixed fadeFloor;

    // ---- Accumulators ---------------------------------------------------
    float accA = 0.0F;
    float accB = 0.0F;
    float accC = 0.0F;
    int countA = 0;
    int countB = 0;
    float accD = 0.0F;
    float accE = 0.0F;
    float accF = 0.0F;
    int countC = 0;

    private static Class classCache;
    private static String[] strings;

    // Decodes the obfuscated message table.
    static {
        String[] table = new String[9];
        char[] chars;
        int length;
        int index;
        boolean decoding;
        int key;

        chars = "\u0000A\u001FH\u0003S[\u0011[F\u0003G\u001B_\u0007\u0001P\u001A".toCharArray();
        length = chars.length;
        index = 0;
        decoding = length <= 1;
        while (true) {
            if (decoding) {
                switch (index % 5) {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 102;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
                decoding = false;
                continue;
            }
            if (length <= index)
                break;
            decoding = true;
        }
        table[0] = new String(chars).intern();

        chars = "\u0006[\u0015A\u0009\u0004[^\\\n\u001CA^D\u000F\u001DQD\u000F".toCharArray();
        length = chars.length;
        index = 0;
        decoding = length <= 1;
        while (true) {
            if (decoding) {
                switch (index % 5) {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 102;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
                decoding = false;
                continue;
            }
            if (length <= index)
                break;
            decoding = true;
        }
        table[1] = new String(chars).intern();

        chars = "SZ\u0018\u000F".toCharArray();
        length = chars.length;
        index = 0;
        decoding = length <= 1;
        while (true) {
            if (decoding) {
                switch (index % 5) {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 102;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
                decoding = false;
                continue;
            }
            if (length <= index)
                break;
            decoding = true;
        }
        table[2] = new String(chars).intern();

        chars = "\u0000Y\u0011[F\u001A[\u001AJ\u001ESZ\u000B[F\u001CS^]\u0007\u001DR\u001B\u0015F".toCharArray();
        length = chars.length;
        index = 0;
        decoding = length <= 1;
        while (true) {
            if (decoding) {
                switch (index % 5) {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 102;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
                decoding = false;
                continue;
            }
            if (length <= index)
                break;
            decoding = true;
        }
        table[3] = new String(chars).intern();

        chars = "\u0000Y\u0011[F\u001DZ\n\u000F\u0000\u001AY\u0012J\u0002I\u0015".toCharArray();
        length = chars.length;
        index = 0;
        decoding = length <= 1;
        while (true) {
            if (decoding) {
                switch (index % 5) {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 102;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
                decoding = false;
                continue;
            }
            if (length <= index)
                break;
            decoding = true;
        }
        table[4] = new String(chars).intern();

        chars = "\u001DZ^]\u0003\u0000@\u0012[F\u0000Y\u0011[\u0015".toCharArray();
        length = chars.length;
        index = 0;
        decoding = length <= 1;
        while (true) {
            if (decoding) {
                switch (index % 5) {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 102;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
                decoding = false;
                continue;
            }
            if (length <= index)
                break;
            decoding = true;
        }
        table[5] = new String(chars).intern();

        chars = "\u001DZ^I\u0014\u0016P^\\\n\u001CA^F\u0008\u0017P\u0006".toCharArray();
        length = chars.length;
        index = 0;
        decoding = length <= 1;
        while (true) {
            if (decoding) {
                switch (index % 5) {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 102;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
                decoding = false;
                continue;
            }
            if (length <= index)
                break;
            decoding = true;
        }
        table[6] = new String(chars).intern();

        chars = "\u0000A\u001FH\u0003S[\u0011[F\u0001P\u001FK\u001F".toCharArray();
        length = chars.length;
        index = 0;
        decoding = length <= 1;
        while (true) {
            if (decoding) {
                switch (index % 5) {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 102;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
                decoding = false;
                continue;
            }
            if (length <= index)
                break;
            decoding = true;
        }
        table[7] = new String(chars).intern();

        chars = "\u0012E\u000E\u0001\u0003\u0015S\u001BL\u0012A\u001B-[\u0007\u0014P".toCharArray();
        length = chars.length;
        index = 0;
        decoding = length <= 1;
        while (true) {
            if (decoding) {
                switch (index % 5) {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 102;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
                decoding = false;
                continue;
            }
            if (length <= index)
                break;
            decoding = true;
        }
        table[8] = new String(chars).intern();

        strings = table;
        pool = new ObjectPool(classCache != null ? classCache : (classCache = loadClass(strings[8])));
    }

    // Tick callback.
    public void update(int tick) {
        tickTimer(tick);
    }

    public void onAttach() {
    }

    public void setFrozen(boolean value) {
        if (frozen == value)
            return;
        frozen = value;
        notifyChanged();
    }

    private void notifyChanged() {
    }

    public boolean isLocked() {
        return frozen;
    }

    public boolean requestDeactivate(int param, int target) {
        deactivate();
        return false;
    }

    public boolean setActiveWithCallback(boolean activate, int param, int target) {
        if (activate) {
            AutoPlayController ap = owner.getAutoPlay();
            if (ap != null)
                ap.onBoostRequested();
        }
        return setActive(activate);
    }

    public boolean setActive(boolean active) {
        if (active)
            return activate();
        return deactivate();
    }

    // Initializes the stage from its configuration.
    public void begin(PooledNode node) {
        release();
        size = 0;
        count = 0;
        maxLimit = 0;
        budget = 0;
        offset = 0;

        initialize(node);
        configure(node);

        started = true;
    }

    private void release() {
        if (!started)
            return;

        started = false;

        if (items != null) {
            items.clear();
            items.delete();
            items = null;
        }

        releaseCaches();
        releaseBuffers();

        if (lastSlot != null) {
            lastSlot.delete();
            lastSlot = null;
        }
    }

    private void resizeItems(int size) {
        if (items != null) {
            items.clear();
            items.delete();
            items = null;
        }

        // Clamp to the maximum.
        if (maxLimit > 0 && size > maxLimit)
            size = maxLimit;

        this.size = size;
        if (size <= 0)
            return;

        items = owner.getSlotFactory().createSlots(this.size);
        this.size = items.size();

        owner.getStats().recordSlotCount(size);
    }

    public void setCount(int count) {
        if (this.count == count)
            return;
        this.count = count;
        resizeItems(count);
    }

    // Derives the slot count from the cursor when no explicit count is set.
    public void invalidate() {
        if (count > 0)
            return;
        Clock cursor = owner.getActiveEdit();
        if (cursor == null)
            return;
        int total = cursor.getTotal();
        int rowSize = owner.getRowSize();
        resizeItems((total + rowSize - 1) / rowSize);
    }

    public int getCount() {
        return size;
    }

    public void setOffset(int offset) {
        this.offset = offset;
        recalculate();
    }

    // Applies the rate offset to the budget and stores the result as the maximum.
    public void recalculate() {
        if (budget <= 0)
            return;

        int candidate = budget;

        if (offset > 0) {
            int rate = owner.getRatePercent();
            if (rate > 0) {
                Fixed helper = Fixed.obtain();
                helper.set((long) rate).div((long) offset);
                helper.sub(1L);
                if (helper.lessThan(0L))
                    helper.mul((long) budget).mul(25L).div(100L);
                else
                    helper.mul((long) budget).mul(65L).div(100L);
                helper.add((long) budget);
                candidate = (int) helper.toLong();
                helper.delete();
            }
        }

        setMaxLimit(candidate);
    }

    public void setBudget(int budget) {
        this.budget = budget;
        setMaxLimit(budget);
    }

    private void setMaxLimit(int value) {
        maxLimit = value;
    }

    public ByteSource getSlot(int index) {
        if (items == null)
            return null;
        if (index >= 0 && index < size) {
            if (index >= items.size())
                return null;
            return (ByteSource) items.get(index);
        }
        return null;
    }

    public ByteSource requireSlot(int index) {
        if (items == null)
            throw new RuntimeException(strings[5]);
        if (index >= 0 && index < size) {
            if (index >= items.size())
                throw new RuntimeException(strings[4] + index + strings[2] + items.size() + "");
            return (ByteSource) items.get(index);
        }
        throw new RuntimeException(strings[3] + index + strings[2] + size + "");
    }

    // Like requireSlot, but creates a slot holding the kind for indices past the result slots.
    public ByteSource getOrCreateSlot(int index) {
        if (items == null)
            throw new RuntimeException(strings[5]);
        if (index < 0)
            throw new RuntimeException(strings[3] + index + strings[2] + size + "");
        if (index >= size) {
            char kind = kindAt(index);
            if (lastSlot != null)
                lastSlot.delete();
            lastSlot = ByteSource.of(kind);
            return lastSlot;
        }
        if (index >= items.size())
            throw new RuntimeException(strings[4] + index + strings[2] + items.size() + "");
        return (ByteSource) items.get(index);
    }

    // Maps a slot kind to its index after the result slots; 'm' has no slot.
    public int slotOffset(char kind) {
        switch (kind) {
        case 'b':
            return size + 2;
        case 'd':
            return size + 9;
        case 'e':
            return size + 8;
        case 'h':
            return size + 5;
        case 'j':
            return size + 10;
        case 'k':
            return size + 7;
        case 'l':
            return size + 6;
        case 'm':
            return -1;
        case 'p':
            return size + 1;
        case 'r':
            return size + 3;
        case 's':
            return size;
        case 'x':
            return size + 11;
        default:
            throw new RuntimeException(strings[1] + kind);
        }
    }

    private boolean isActiveSlot(int index) {
        return kindAt(index) != 'x';
    }

    // Slot kind at index; 'x' for the result slots and out-of-range indices.
    public char kindAt(int index) {
        switch (index - size) {
        case 0:
            return 's';
        case 1:
            return 'p';
        case 2:
            return 'b';
        case 3:
            return 'r';
        case 4:
            return 'm';
        case 5:
            return 'h';
        case 6:
            return 'l';
        case 7:
            return 'k';
        case 8:
            return 'e';
        case 9:
            return 'd';
        case 10:
            return 'j';
        default:
            return 'x';
        }
    }

    public static boolean isPassable(Cursor cell) {
        if (cell.hasKind())
            return isWalkable(cell.kind) || isMarkerKind(cell.kind);
        return true;
    }

    public static boolean isWalkable(char kind) {
        switch (kind) {
        case 'b':
        case 'd':
        case 'e':
        case 'h':
        case 'p':
        case 'r':
            return true;
        case 'j':
            return true;
        default:
            return false;
        }
    }

    public static boolean isMarkerKind(char kind) {
        switch (kind) {
        case 'm':
            return true;
        default:
            return false;
        }
    }

    public static boolean isVisibleSlot(Cursor cell) {
        if (cell.hasKind())
            return isSolidKind(cell.kind);
        return true;
    }

    public static boolean isSolidKind(char kind) {
        switch (kind) {
        case 'j':
            return false;
        default:
            return true;
        }
    }

    public int getTailOffset() {
        return slotOffset('x');
    }

    public int getTotalCount() {
        return slotOffset('x');
    }

    // Serializes the stage state.
    public ByteSource save() {
        if (!started)
            return null;
        ReportBuilder os = ReportBuilder.obtain();
        os.appendInt(size);
        os.appendChar(',');
        os.appendInt(maxLimit);
        if (items != null) {
            int k = items.size();
            os.appendChar(',');
            os.appendInt(k);
            for (int i = 0; i < k; i++) {
                os.appendChar(',');
                os.appendText((ByteSource) items.get(i));
            }
        } else {
            os.appendChar(',');
            os.appendInt(0);
        }
        writeState(os);
        writeHeader(os);
        return os.build();
    }

    // Restores the stage state written by save.
    public boolean load(ByteSource source) {
        if (source == null)
            return true;
        if (!started)
            return false;

        ObjectList fields = PacketCodec.split(source, ',');
        if (fields == null)
            return false;

        boolean ok = true;
        ObjectIterator it = fields.iterator();
        if (it.hasNext()) {
            int parsedSize = PacketCodec.parseInt((ByteSource) it.next(), -1);
            if (parsedSize < 0) {
                ok = false;
            } else {
                size = parsedSize;
                int parsedMax = PacketCodec.parseInt((ByteSource) it.next(), -1);
                if (parsedMax < 0) {
                    ok = false;
                } else {
                    maxLimit = parsedMax;
                    if (it.hasNext()) {
                        if (items != null)
                            items.clear();
                        else
                            items = ObjectList.obtain();
                        int slotCount = PacketCodec.parseInt((ByteSource) it.next(), -1);
                        if (slotCount >= 0) {
                            for (int i = 0; i < slotCount; i++) {
                                if (!it.hasNext()) {
                                    ok = false;
                                    break;
                                }
                                ByteSource s = (ByteSource) it.next();
                                items.add(s.copy());
                            }
                            if (it.hasNext()) {
                                if (!readState(it)) {
                                    ok = false;
                                } else if (it.hasNext() && !readHeader(it)) {
                                    ok = false;
                                }
                            }
                        } else {
                            ok = false;
                        }
                    }
                }
            }
        }

        owner.refresh();
        it.delete();
        fields.clear();
        fields.delete();
        return ok;
    }

    private void initialize(PooledNode config) {
        releaseCaches();
        usedCache = IntList.obtain();
        freeCache = IntList.obtain();
        flushCaches();
    }

    private void releaseCaches() {
        if (usedCache != null) {
            usedCache.delete();
            usedCache = null;
        }
        if (freeCache != null) {
            freeCache.delete();
            freeCache = null;
        }
    }

    // Takes an index from the free cache (any index when layer < 0), refilling the cache when empty.
    private int acquireIndex(int layer) {
        if (freeCache == null)
            return -1;

        do {
            if (!freeCache.isEmpty()) {
                if (layer < 0)
                    return freeCache.pop();
                for (int i = freeCache.size() - 1; i >= 0; i--) {
                    if (freeCache.get(i) == layer) {
                        freeCache.remove(i, 1);
                        return layer;
                    }
                }
            }

            flushCaches();
        } while (!freeCache.isEmpty());
        throw new RuntimeException(strings[6]);
    }

    // Refills an empty free cache with every slot index in shuffled order.
    private void flushCaches() {
        if (freeCache == null)
            return;
        if (!freeCache.isEmpty())
            return;
        if (size == 0)
            return;

        for (int i = 0; i < size; i++)
            freeCache.add(i);
        owner.shuffle(freeCache);
    }

    public int nextIndex() {
        int index = acquireIndex(-1);
        if (index < 0)
            return -1;
        if (index >= size)
            return fallbackIndex();
        usedCache.add(index);
        return index;
    }

    public int fallbackIndex() {
        return owner.random(size);
    }

    public int wrapIndex(int index) {
        if (index >= 0 && size != 0)
            return index % size;
        return 0;
    }

    private void writeState(ReportBuilder os) {
        boolean present = usedCache != null && freeCache != null;
        os.appendString(",");
        os.appendBoolean(present);
        if (!present)
            return;
        int usedLength = usedCache.size();
        os.appendString(",");
        os.appendInt(usedLength);
        for (int i = 0; i < usedLength; i++) {
            os.appendString(",");
            os.appendInt(usedCache.get(i));
        }
        int freeLength = freeCache.size();
        os.appendString(",");
        os.appendInt(freeLength);
        for (int i = 0; i < freeLength; i++) {
            os.appendString(",");
            os.appendInt(freeCache.get(i));
        }
    }

    private boolean readState(ObjectIterator it) {
        boolean ok = true;
        if (it.hasNext()) {
            boolean haveBuffers = usedCache != null && freeCache != null;
            if (haveBuffers != PacketCodec.parseBoolean((ByteSource) it.next(), haveBuffers)) {
                ok = false;
            } else if (haveBuffers && it.hasNext()) {
                int n = PacketCodec.parseInt((ByteSource) it.next(), -1);
                usedCache.clear();
                for (int i = 0; i < n; i++) {
                    if (!it.hasNext()) {
                        ok = false;
                        break;
                    }
                    int v = PacketCodec.parseInt((ByteSource) it.next(), -1);
                    if (v < 0) {
                        ok = false;
                        break;
                    }
                    usedCache.add(v);
                }
                if (it.hasNext()) {
                    int n2 = PacketCodec.parseInt((ByteSource) it.next(), -1);
                    freeCache.clear();
                    for (int i = 0; i < n2; i++) {
                        if (!it.hasNext()) {
                            ok = false;
                            break;
                        }
                        int v = PacketCodec.parseInt((ByteSource) it.next(), -1);
                        if (v < 0) {
                            ok = false;
                            break;
                        }
                        freeCache.add(v);
                    }
                }
            }
        }
        notifyChanged();
        return ok;
    }

    // Reads the tuning values; missing values default to a fresh Fixed.
    private void configure(PooledNode p) {
        releaseBuffers();
        timeoutTicks = 6000;
        entries = ObjectList.obtain();
        upgradeCount = 0;
        inputBuffer = Fixed.obtain();
        inputPriority = -1;
        inputSubPriority = -1;
        level = 0;
        timerReady = false;

        if (p.childB != null)
            baseTimer = p.childB.duplicate();
        else
            baseTimer = Fixed.obtain();

        if (p.childC != null) {
            stepTimer = p.childC.duplicate();
            stepTimer.div(1000L);
        }
        if (p.childD != null) {
            extraTimer = p.childD.duplicate();
            extraTimer.div(1000L);
        }

        mainTimer = Fixed.obtain();
        if (extraTimer != null)
            mainTimer.copy(extraTimer);
        ignoredA = RAMP_MAX_STEPS;

        if (p.childE != null) valueA = p.childE.duplicate(); else valueA = Fixed.obtain();
        if (p.childF != null) valueB = p.childF.duplicate(); else valueB = Fixed.obtain();
        if (p.childG != null) valueC = p.childG.duplicate(); else valueC = Fixed.obtain();
        if (p.childH != null) valueD = p.childH.duplicate(); else valueD = Fixed.obtain();
        if (p.childI != null) valueE = p.childI.duplicate();
        else           valueE = Fixed.obtain();

        if (p.childJ != null) valueF = p.childJ.duplicate(); else valueF = Fixed.obtain();
        if (p.childK != null) valueG = p.childK.duplicate(); else valueG = Fixed.obtain();
        if (p.childL != null) valueH = p.childL.duplicate(); else valueH = Fixed.obtain();
        if (p.childM != null) valueI = p.childM.duplicate(); else valueI = Fixed.obtain();
        if (p.childN != null) valueJ = p.childN.duplicate(); else valueJ = Fixed.obtain();

        accumulator = Fixed.obtain();
        accumulator.copy(valueI);
        if (p.childO != null)
            outputBuffer = p.childO.duplicate();
        else
            outputBuffer = Fixed.fromInt(1);
        if (p.childP != null)
            gainBuffer = p.childP.duplicate();
        else
            gainBuffer = Fixed.obtain();
        if (p.childQ != null)
            limitBuffer = p.childQ.duplicate();
        else
            limitBuffer = Fixed.obtain();
        limitThreshold = p.childR;
        if (p.childS != null)
            penaltyBuffer = p.childS.duplicate();
        else
            penaltyBuffer = Fixed.obtain();
        penaltyLimit = p.depth;
        if (p.childU != null)
            bonusBuffer = p.childU.duplicate();
        else
            bonusBuffer = Fixed.obtain();
        if (p.childV != null)
            bonusCap = p.childV.duplicate();
        else
            bonusCap = Fixed.obtain();
        if (p.childW != null)
            rateBuffer = p.childW.duplicate();
        else
            rateBuffer = Fixed.obtain();
        if (p.childX != null)
            rateCap = p.childX.duplicate();
        else
            rateCap = Fixed.obtain();
        if (p.childY != null)
            decayBuffer = p.childY.duplicate();
        else
            decayBuffer = Fixed.obtain();
        if (p.childZ != null)
            decayCap = p.childZ.duplicate();
        else
            decayCap = Fixed.obtain();
        decayCap.negate();
        if (p.childAb != null)
            decayFloor = p.childAb.duplicate();
        else
            decayFloor = Fixed.obtain();
        decayFloor.negate();
        if (p.childBb != null) {
            timedBuffer = p.childBb.duplicate();
            timedBuffer.div(1000L);
        }

        active = false;

        if (p.childCb != null) {
            shieldBuffer = p.childCb.duplicate();
            if (p.childDb != null) shieldCap = p.childDb.duplicate();
            if (p.childEb != null) shieldFloor = p.childEb.duplicate();
        }
        if (p.childFb != null) {
            guardBuffer = p.childFb.duplicate();
            if (p.childGb != null) guardCap = p.childGb.duplicate();
            if (p.childHb != null) guardFloor = p.childHb.duplicate();
        }
        if (p.childIb != null) {
            bonusA = p.childIb.duplicate();
            if (p.childJb != null) bonusACap = p.childJb.duplicate();
            if (p.childKb != null) bonusAFloor = p.childKb.duplicate();
        }
        if (p.childLb != null) {
            fadeBuffer = p.childLb.duplicate();
            if (p.childMb != null) fadeCap = p.childMb.duplicate();
            if (p.childNb != null) fadeFloor = p.childNb.duplicate();
        }

        threshold = 0;
        scoreA = Fixed.obtain();
        scoreB = Fixed.obtain();
        scoreC = Fixed.obtain();
        scoreTotal = Fixed.obtain();
        scoreD = Fixed.obtain();
        sortKey = -1;
        maxSteps = 5;
        penaltyTotal = Fixed.obtain();
        pendingPenalty = Fixed.obtain();

        pushBuffer = Fixed.obtain();
        pullBuffer = Fixed.obtain();
        tryBuffer = Fixed.obtain();
        targetBuffer = Fixed.obtain();
        boostBuffer = Fixed.obtain();
        boostCap = Fixed.obtain();
        targetExtra = Fixed.obtain();
        targetCap = Fixed.obtain();

        prepared = true;
    }

    private void releaseBuffers() {
        if (!prepared)
            return;

        prepared = false;
        running = false;

        if (entries != null) {
            entries.delete();
            entries = null;
        }
        if (inputBuffer != null) {
            inputBuffer.delete();
            inputBuffer = null;
        }
        if (mainTimer != null) {
            mainTimer.delete();
            mainTimer = null;
        }
        if (baseTimer != null) {
            baseTimer.delete();
            baseTimer = null;
        }
        if (extraTimer != null) {
            extraTimer.delete();
            extraTimer = null;
        }
        if (stepTimer != null) {
            stepTimer.delete();
            stepTimer = null;
        }
        if (valueA != null) {
            valueA.delete();
            valueA = null;
        }
        if (valueB != null) {
            valueB.delete();
            valueB = null;
        }
        if (valueC != null) {
            valueC.delete();
            valueC = null;
        }
        if (valueD != null) {
            valueD.delete();
            valueD = null;
        }
        if (valueE != null) {
            valueE.delete();
            valueE = null;
        }
        if (valueF != null) {
            valueF.delete();
            valueF = null;
        }
        if (valueG != null) {
            valueG.delete();
            valueG = null;
        }
        if (valueH != null) {
            valueH.delete();
            valueH = null;
        }
        if (valueI != null) {
            valueI.delete();
            valueI = null;
        }
        if (valueJ != null) {
            valueJ.delete();
            valueJ = null;
        }
        if (accumulator != null) {
            accumulator.delete();
            accumulator = null;
        }
        if (outputBuffer != null) {
            outputBuffer.delete();
            outputBuffer = null;
        }
        if (gainBuffer != null) {
            gainBuffer.delete();
            gainBuffer = null;
        }
        if (limitBuffer != null) {
            limitBuffer.delete();
            limitBuffer = null;
        }
        if (penaltyBuffer != null) {
            penaltyBuffer.delete();
            penaltyBuffer = null;
        }
        if (bonusBuffer != null) {
            bonusBuffer.delete();
            bonusBuffer = null;
        }
        if (bonusCap != null) {
            bonusCap.delete();
            bonusCap = null;
        }
        if (rateBuffer != null) {
            rateBuffer.delete();
            rateBuffer = null;
        }
        if (rateCap != null) {
            rateCap.delete();
            rateCap = null;
        }
        if (decayBuffer != null) {
            decayBuffer.delete();
            decayBuffer = null;
        }
        if (decayCap != null) {
            decayCap.delete();
            decayCap = null;
        }
        if (decayFloor != null) {
            decayFloor.delete();
            decayFloor = null;
        }
        if (timedBuffer != null) {
            timedBuffer.delete();
            timedBuffer = null;
        }
        if (shieldBuffer != null) {
            shieldBuffer.delete();
            shieldBuffer = null;
        }
        if (shieldCap != null) {
            shieldCap.delete();
            shieldCap = null;
        }
        if (shieldFloor != null) {
            shieldFloor.delete();
            shieldFloor = null;
        }
        if (guardBuffer != null) {
            guardBuffer.delete();
            guardBuffer = null;
        }
        if (guardCap != null) {
            guardCap.delete();
            guardCap = null;
        }
        if (guardFloor != null) {
            guardFloor.delete();
            guardFloor = null;
        }
        if (bonusA != null) {
            bonusA.delete();
            bonusA = null;
        }
        if (bonusACap != null) {
            bonusACap.delete();
            bonusACap = null;
        }
        if (bonusAFloor != null) {
            bonusAFloor.delete();
            bonusAFloor = null;
        }
        if (fadeBuffer != null) {
            fadeBuffer.delete();
            fadeBuffer = null;
        }
        if (fadeCap != null) {
            fadeCap.delete();
            fadeCap = null;
        }
        if (fadeFloor != null) {
            fadeFloor.delete();
            fadeFloor = null;
        }
        if (scoreA != null) {
            scoreA.delete();
            scoreA = null;
        }
        if (scoreB != null) {
            scoreB.delete();
            scoreB = null;
        }
        if (scoreC != null) {
            scoreC.delete();
            scoreC = null;
        }
        if (scoreTotal != null) {
            scoreTotal.delete();
            scoreTotal = null;
        }
        if (scoreD != null) {
            scoreD.delete();
            scoreD = null;
        }
        if (penaltyTotal != null) {
            penaltyTotal.delete();
            penaltyTotal = null;
        }
        if (pendingPenalty != null) {
            pendingPenalty.delete();
            pendingPenalty = null;
        }
        if (pushBuffer != null) {
            pushBuffer.delete();
            pushBuffer = null;
        }
        if (pullBuffer != null) {
            pullBuffer.delete();
            pullBuffer = null;
        }
        if (tryBuffer != null) {
            tryBuffer.delete();
            tryBuffer = null;
        }
        if (targetBuffer != null) {
            targetBuffer.delete();
            targetBuffer = null;
        }
        if (targetAux != null) {
            targetAux.delete();
            targetAux = null;
        }
        if (boostBuffer != null) {
            boostBuffer.delete();
            boostBuffer = null;
        }
        if (boostCap != null) {
            boostCap.delete();
            boostCap = null;
        }
        if (targetExtra != null) {
            targetExtra.delete();
            targetExtra = null;
        }
        if (targetCap != null) {
            targetCap.delete();
            targetCap = null;
        }
    }

    public void start() {
        if (!prepared)
            throw new RuntimeException(strings[0]);
        if (running)
            return;
        running = true;
    }

    public void stop() {
        if (!prepared)
            throw new RuntimeException(strings[0]);
        if (!running)
            return;
        running = false;
    }

    public void applyInput(Point duration, int weight, int distanceLimit, Point blend) {
        if (!prepared)
            throw new RuntimeException(strings[0]);

        inputBuffer.set(duration);
        inputPriority = weight;
        inputSubPriority = distanceLimit;

        mainTimer.copy(baseTimer);

        // Scale the timer by the input percentage, within the configured bounds.
        if (inputBuffer.isPositive()) {
            mainTimer.mul(inputBuffer);
            mainTimer.div(100L);
            if (stepTimer != null && mainTimer.greaterThan(stepTimer))
                mainTimer.copy(stepTimer);
            if (extraTimer != null && mainTimer.lessThan(extraTimer))
                mainTimer.copy(extraTimer);
        }

        if (inputBuffer.atMost(RAMP_LOW_INPUT)) {
            ignoredA = RAMP_MAX_STEPS;
        } else if (inputBuffer.atLeast(RAMP_HIGH_INPUT)) {
            ignoredA = RAMP_MIN_STEPS;
        } else {
            ignoredA = (int) inputBuffer.toLong() - 800;
            ignoredA *= -10;
            ignoredA /= 400;
            ignoredA += 25;
        }

        // Blend the accumulator from valueI towards valueG.
        Fixed blendValue = Fixed.obtain();
        blendValue.set(blend);
        if (blendValue.greaterThan(0L)) {
            accumulator.copy(valueI).sub(valueG);
            accumulator.mul(blendValue);
            accumulator.add(valueG);
        } else {
            accumulator.copy(valueI);
        }
        blendValue.delete();
    }

    public void setLevel(int value) {
        if (!prepared)
            throw new RuntimeException(strings[0]);
        level = value;
        if (level > 99)
            level = 99;
        else if (level < 0)
            level = 0;
    }

    public void setParameters(int threshold, Point base, Point low, Point mid, Point high, int steps,
            Point penalty, int sortKey, Point pending) {
        if (!prepared)
            throw new RuntimeException(strings[0]);

        this.threshold = threshold;
        scoreA.set(low);
        scoreA.sub(base);
        scoreB.set(mid);
        scoreB.sub(base);
        scoreC.set(high);
        scoreC.sub(base);
        this.maxSteps = steps;
        penaltyTotal.set(penalty);
        this.sortKey = sortKey;
        pendingPenalty.set(pending);
        owner.randomFraction(scoreTotal);
    }

    public void applyTarget(Point interval, ByteSource kinds, Point extraInterval) {
        targetBuffer.set(interval);

        owner.randomFraction(boostBuffer);
        if (owner.getPhase() == 0)
            boostBuffer.mul(Fixed.UNIT).add(Fixed.UNIT);
        boostBuffer.mul(targetBuffer);

        if (targetAux != null) {
            targetAux.delete();
            targetAux = null;
        }
        if (kinds != null)
            targetAux = kinds.copy();

        targetExtra.set(extraInterval);

        owner.randomFraction(targetCap);
        targetCap.mul(targetExtra);
    }

    public Unit getUnit(int index) {
        if (!prepared)
            throw new RuntimeException(strings[0]);
        if (entries == null)
            return null;
        if (index >= 0 && index < entries.size())
            return (Unit) entries.get(index);
        return null;
    }

    public boolean contains(Unit unit) {
        if (!prepared)
            throw new RuntimeException(strings[0]);
        if (entries == null)
            return false;
        return entries.contains(unit);
    }

    public void add(Unit unit) {
        if (!prepared)
            throw new RuntimeException(strings[0]);
        if (entries == null)
            return;
        entries.add(unit);
    }

    public void remove(Unit unit) {
        if (!prepared)
            throw new RuntimeException(strings[0]);
        if (entries == null)
            return;
        entries.remove(unit);
    }

    public void flushPending() {
        if (!prepared)
            throw new RuntimeException(strings[0]);
        rescanUnits();
    }

    private void tickTimer(int tick) {
        if (prepared && running) {
            if (entries != null && timeoutTicks > 0) {
                timeoutTicks -= tick;
                if (timeoutTicks <= 0)
                    rescanUnits();
            }
            if (active)
                validateActive();
        }
    }

    // Adds the owner's units that are not tracked yet.
    private void rescanUnits() {
        if (!prepared)
            return;
        ObjectIterator it = owner.unitIterator();
        while (it.hasNext()) {
            int id = ((UnitEntry) it.next()).getId();
            int index = owner.indexOfUnit(id);
            if (index < 0)
                continue;
            if (contains(owner.unitAt(index)))
                continue;
            add(owner.unitAt(index));
        }
        it.delete();
        timeoutTicks = -1;
        owner.onUnitsChanged();
    }

    // Chooses the slot kind and index for a unit.
    public Cursor choosePlacement(Unit unit, boolean allowSpecial) {
        if (!contains(unit))
            return null;
        Cursor placement = Cursor.obtain();
        IntList emptySlots = IntList.obtain();
        IntList availableSlots = IntList.obtain();
        IntList reservedSlots = IntList.obtain();
        IntList occupiedSlots = IntList.obtain();
        IntList specialSlots = IntList.obtain();
        int reservedCount = 0;
        int specialReserved = 0;
        int markerReserved = 0;
        IntList counts = owner.countPerSlot(true, true);
        IntList reserved = owner.reservedPerSlot();
        if (reserved != null) {
            for (int slot = 0; slot < counts.size(); slot++) {
                int slotCount = counts.get(slot);
                if (slotCount != 0) {
                    int pending = reserved.get(slot);
                    if (pending > 0) {
                        int taken = pending;
                        if (taken > slotCount)
                            taken = slotCount;
                        counts.set(slot, slotCount - taken);
                        if (isActiveSlot(slot)) {
                            if (isWalkable(kindAt(slot)))
                                specialReserved += taken;
                            else
                                specialReserved += slotCount;
                        } else {
                            reservedCount += taken;
                        }
                    }
                }
            }
            int markerSlot = slotOffset('j');
            if (markerSlot >= 0 && markerSlot < reserved.size())
                markerReserved = reserved.get(markerSlot);
        }
        for (int slot = 0; slot < counts.size(); slot++) {
            int slotCount = counts.get(slot);
            if (!isActiveSlot(slot)) {
                if (slotCount == 0) {
                    int pending = 0;
                    if (reserved != null)
                        pending = reserved.get(slot);
                    if (pending <= 0)
                        emptySlots.add(slot);
                    else
                        reservedSlots.add(slot);
                } else {
                    do {
                        occupiedSlots.add(slot);
                    } while (--slotCount > 0);
                }
            } else if (slotCount > 0 && isWalkable(kindAt(slot))) {
                do {
                    specialSlots.add(slot);
                } while (--slotCount > 0);
            }
        }
        if (reserved != null)
            reserved.delete();
        counts.delete();
        if (!emptySlots.isEmpty()) {
            IntList capacity = owner.capacityPerSlot(true, true);
            for (int i = 0; i < emptySlots.size(); i++) {
                int slot = emptySlots.get(i);
                if (slot >= 0 && slot < capacity.size() && capacity.get(slot) > 0)
                    availableSlots.add(slot);
            }
            capacity.delete();
        }
        if (BuildFlags.STATS_ENABLED && Preferences.statsEnabled && !isRamping())
            owner.getStats().recordCounts(reservedCount, specialReserved, markerReserved);
        Fixed reach = Fixed.obtain();
        reach.set(1L).add(pendingPenalty);
        reach.sub(unit.getReach()).mul(2L);
        int nearby = unit.countNearby((Point) reach);
        reach.delete();
        if (allowSpecial && !owner.isRestricted() && specialReserved == 0) {
            if (specialSlots.isEmpty()) {
                targetCap.set(0L);
            } else {
                if (targetCap.isZero() && targetExtra.greaterThan(0L)) {
                    Fixed next = Fixed.obtain();
                    owner.randomFraction(next);
                    next.mul(targetExtra);
                    next.add(Fixed.UNIT);
                    targetCap.copy(next);
                    next.delete();
                }
                if (nearby <= 1 && reservedCount <= 1)
                    targetCap.set(0L);
                else
                    targetCap.sub(1L);
                if (!targetCap.isPositive()) {
                    targetCap.set(0L);
                    placement.kind = kindAt(specialSlots.get(owner.random(specialSlots.size())));
                }
            }
        }
        if (allowSpecial && placement.kind == 'x') {
            boostBuffer.sub(1L);
            if (!boostBuffer.greaterThan(0L)) {
                Fixed interval = Fixed.obtain();
                interval.copy(targetBuffer);
                if (fadeBuffer != null && !owner.isFixedDifficulty()) {
                    Fixed wave = Fixed.obtain();
                    wave.set(owner.getWave());
                    if (!wave.equalTo(1L)) {
                        wave.sub(1L);
                        wave.mul(fadeBuffer);
                        if (fadeCap != null && wave.greaterThan(fadeCap))
                            wave.copy(fadeCap);
                        if (fadeFloor != null && wave.lessThan(fadeFloor))
                            wave.copy(fadeFloor);
                        interval.sub(wave);
                        if (interval.lessThan(0L))
                            interval.set(0L);
                    }
                    wave.delete();
                }
                interval.mul(2L).sub(boostCap);
                boostCap.set(0L);
                Fixed roll = Fixed.obtain();
                owner.randomFraction(roll);
                interval.mul(roll);
                roll.delete();
                boostBuffer.add(interval);
                interval.sub(targetBuffer).mul(Board.SCALE);
                boostCap.add(interval);
                interval.delete();
                if (targetAux != null && targetAux.length() > 0) {
                    char kind = targetAux.charAt(owner.random(targetAux.length()));
                    switch (kind) {
                    case 'j':
                        if (markerReserved == 0 && specialReserved == 0)
                            break;
                        kind = 'x';
                        break;
                    default:
                        if (specialReserved != 0)
                            kind = 'x';
                        break;
                    }
                    if (kind != 'x')
                        placement.kind = kind;
                }
            }
        }
        if (placement.kind != 'x')
            placement.index = slotOffset(placement.kind);
        if (placement.index < 0) {
            boolean chosen = false;
            boolean fewNearby = false;
            Fixed chance = Fixed.obtain();
            // Interpolate the chance between the score points by the reserved count.
            if (reservedCount <= 0) {
                chance.copy(scoreA);
            } else if (reservedCount < threshold) {
                Fixed span = Fixed.obtain();
                span.copy(scoreB).sub(scoreA);
                chance.set((long) reservedCount).mul(span).div((long) threshold).add(scoreA);
                span.delete();
            } else if (reservedCount == threshold) {
                chance.copy(scoreB);
            } else {
                Fixed span = Fixed.obtain();
                span.copy(scoreC).sub(scoreB);
                int capped = reservedCount;
                if (capped > 3 * threshold)
                    capped = 3 * threshold;
                chance.set((long) (capped - threshold)).mul(span).div((long) (2 * threshold)).add(scoreB);
                span.delete();
            }
            if (nearby <= 1)
                fewNearby = true;
            int distance = unit.getDistance();
            if (sortKey > 0) {
                Fixed factor = Fixed.obtain();
                factor.set((long) distance).div((long) sortKey);
                chance.mul(factor);
                factor.delete();
            }
            if (bonusA != null && !owner.isFixedDifficulty()) {
                Fixed wave = Fixed.obtain();
                wave.set(owner.getWave());
                if (!wave.equalTo(1L)) {
                    wave.sub(1L);
                    wave.mul(bonusA);
                    wave.add(1L);
                    if (bonusACap != null && wave.greaterThan(bonusACap))
                        wave.copy(bonusACap);
                    if (bonusAFloor != null && wave.lessThan(bonusAFloor))
                        wave.copy(bonusAFloor);
                    chance.div(wave);
                }
                wave.delete();
            }
            if (chance.greaterThan(20L))
                chance.set(20L);
            else if (chance.lessThan(1L))
                chance.set(1L);
            chance.round();
            Fixed jitter = Fixed.obtain();
            owner.randomFraction(jitter);
            jitter.mul(chance);
            jitter.scale(Fixed.decimal(0, 6)).mul(2L);
            chance.scale(Fixed.decimal(0, 4));
            chance.add(jitter);
            jitter.delete();
            if (!owner.isSimpleMode()) {
                if (BuildFlags.STATS_ENABLED && Preferences.statsEnabled && !isRamping())
                    owner.getStats().recordNearby(nearby, distance);
                int total = reservedCount + nearby;
                if (total <= 1) {
                    if (chance.greaterThan(scoreTotal))
                        chance.copy(scoreTotal);
                    chance.scale(Fixed.decimal(1, 25));
                } else if (total <= 3) {
                    Fixed factor = Fixed.obtain();
                    factor.set(1L).div((long) (total - 1)).add(1L);
                    chance.mul(factor);
                    factor.delete();
                }
            }
            scoreTotal.sub(chance);
            chance.delete();
            if (scoreTotal.atMost(0L)) {
                chosen = true;
                scoreTotal.mul(Board.SCALE);
                scoreTotal.add(1L);
            }
            boolean scoreTriggered = chosen;
            if (!chosen && emptySlots.isEmpty()) {
                chosen = true;
                scoreTotal.set(1L);
            }
            boolean preferAvailable = false;
            if (!availableSlots.isEmpty()) {
                Fixed roll = Fixed.obtain();
                owner.randomFraction(roll);
                if (roll.atMost(penaltyTotal))
                    preferAvailable = true;
                roll.delete();
            }
            int slot = -1;
            owner.shuffle(occupiedSlots);
            owner.shuffle(emptySlots);
            owner.shuffle(reservedSlots);
            boolean fromOccupied = false;
            if (chosen && !occupiedSlots.isEmpty()) {
                slot = occupiedSlots.pop();
                fromOccupied = true;
            }
            if (BuildFlags.STATS_ENABLED && Preferences.statsEnabled)
                owner.getStats().recordFallback(fromOccupied, scoreTriggered);
            if (preferAvailable && slot < 0 && !availableSlots.isEmpty())
                slot = availableSlots.pop();
            if (slot < 0 && !emptySlots.isEmpty())
                slot = emptySlots.pop();
            if (slot < 0 && !reservedSlots.isEmpty())
                slot = reservedSlots.pop();
            if (slot < 0)
                slot = owner.random(getCount());
            placement.index = slot;
            if (BuildFlags.STATS_ENABLED && Preferences.statsEnabled && !isRamping() && fewNearby && owner.isPlaying())
                owner.getStats().recordPlacement(reservedCount, specialReserved, markerReserved, fromOccupied);
        }
        occupiedSlots.delete();
        specialSlots.delete();
        emptySlots.delete();
        reservedSlots.delete();
        availableSlots.delete();
        return placement;
    }

    // Computes the unit's speed into speed.
    public void applySpeed(Fixed speed, int elapsed, Unit unit) {
        if (!prepared)
            throw new RuntimeException(strings[0]);
        Fixed value = Fixed.obtain();
        unit.getValue(value);
        Fixed ramp = null;
        if (!timerReady) {
            ramp = Fixed.obtain();
            ramp.set((long) level).sub(value);
            ramp.div((long) ignoredA);
            if (ramp.atMost(0L)) {
                ramp.set(0L);
                timerReady = true;
            } else if (ramp.greaterThan(1L)) {
                ramp.set(1L);
            }
            if (timerReady) {
                AutoPlayController ap = owner.getAutoPlay();
                if (ap != null)
                    ap.onRampComplete();
            }
        }
        Fixed result = Fixed.obtain();
        if (!owner.isSimpleMode()) {
            Fixed top = Fixed.obtain();
            top.copy(valueJ);
            if (guardBuffer != null && !owner.isFixedDifficulty()) {
                Fixed wave = Fixed.obtain();
                wave.set(owner.getWave());
                if (!wave.equalTo(1L)) {
                    wave.sub(1L);
                    wave.mul(guardBuffer);
                    if (guardCap != null && wave.greaterThan(guardCap))
                        wave.copy(guardCap);
                    if (guardFloor != null && wave.lessThan(guardFloor))
                        wave.copy(guardFloor);
                    top.sub(wave);
                    Fixed limit = Fixed.obtain();
                    limit.copy(valueH);
                    limit.add(1L);
                    if (top.greaterThan(limit))
                        top.copy(limit);
                    limit.delete();
                }
                wave.delete();
            }
            // Piecewise linear curve over the unit value.
            if (value.greaterThan(valueB)) {
                result.copy(valueA);
            } else if (value.greaterThan(valueD)) {
                Fixed span = Fixed.obtain();
                span.copy(valueD).sub(valueB);
                Fixed range = Fixed.obtain();
                range.copy(valueC).sub(valueA);
                result.copy(value).sub(valueB);
                result.mul(range).div(span).add(valueA);
                range.delete();
                span.delete();
            } else if (value.greaterThan(valueF)) {
                Fixed span = Fixed.obtain();
                span.copy(valueF).sub(valueD);
                Fixed range = Fixed.obtain();
                range.copy(valueE).sub(valueC);
                result.copy(value).sub(valueD);
                result.mul(range).div(span).add(valueC);
                range.delete();
                span.delete();
            } else if (value.greaterThan(valueH)) {
                Fixed span = Fixed.obtain();
                span.copy(valueH).sub(valueF);
                Fixed range = Fixed.obtain();
                range.copy(valueG).sub(valueE);
                result.copy(value).sub(valueF);
                result.mul(range).div(span).add(valueE);
                range.delete();
                span.delete();
            } else if (value.greaterThan(top)) {
                Fixed span = Fixed.obtain();
                span.copy(top).sub(valueH);
                Fixed range = Fixed.obtain();
                range.copy(accumulator).sub(valueG);
                result.copy(value).sub(valueH);
                result.mul(range).div(span).add(valueG);
                range.delete();
                span.delete();
            } else {
                result.copy(accumulator);
            }
            top.delete();
        } else if (value.greaterThan(valueH)) {
            result.copy(valueC);
        } else if (value.greaterThan(valueJ)) {
            Fixed span = Fixed.obtain();
            span.copy(valueJ).sub(valueH);
            Fixed range = Fixed.obtain();
            range.copy(valueE).sub(valueC);
            result.copy(value).sub(valueH);
            result.mul(range).div(span).add(valueC);
            range.delete();
            span.delete();
        } else {
            result.copy(valueE);
        }
        result.mul(inputBuffer);
        result.div(100L);
        if (shieldBuffer != null && !owner.isFixedDifficulty()) {
            Fixed wave = Fixed.obtain();
            wave.set(owner.getWave());
            if (!wave.equalTo(1L)) {
                wave.sub(1L);
                wave.mul(shieldBuffer);
                wave.add(1L);
                if (shieldCap != null && wave.greaterThan(shieldCap))
                    wave.copy(shieldCap);
                if (shieldFloor != null && wave.lessThan(shieldFloor))
                    wave.copy(shieldFloor);
                result.mul(wave);
            }
            wave.delete();
        }
        if (!owner.isSimpleMode() && inputPriority > 0) {
            Fixed distance = Fixed.obtain();
            distance.set((long) unit.getDistance());
            if (inputSubPriority > 0 && distance.lessThan(inputSubPriority))
                distance.sub((long) inputSubPriority).div(2L).add((long) inputSubPriority);
            result.mul((long) inputPriority).div(distance);
            distance.delete();
        }
        if (!timerReady) {
            if (ramp.atLeast(1L))
                result.copy(mainTimer);
            else
                result.lerp(result, mainTimer, ramp);
        }
        int cursorCount = 0;
        Clock cursor = owner.getActiveEdit();
        if (cursor != null)
            cursorCount = cursor.getCount(false);
        if (cursorCount < penaltyLimit) {
            if (cursorCount <= limitThreshold) {
                result.mul(penaltyBuffer);
            } else {
                Fixed factor = Fixed.obtain();
                factor.set(100L).sub(penaltyBuffer);
                factor.mul((long) (cursorCount - limitThreshold)).div((long) (penaltyLimit - limitThreshold));
                factor.add(penaltyBuffer);
                result.mul(factor);
                factor.delete();
            }
            result.div(100L);
        }
        if (active && result.lessThan(timedBuffer))
            result.copy(timedBuffer);
        unit.getBaseSpeed(speed);
        if (result.isNonPositive())
            speed.set(0L);
        else
            speed.div(result).div(1000L);
        result.delete();
        value.delete();
        if (ramp != null)
            ramp.delete();
    }

    public Point getOutputBuffer() {
        return outputBuffer;
    }

    // Ramps the push factor and blends speed towards gainBuffer.
    public boolean applyPush(Fixed speed, int elapsed, Unit unit) {
        if (unit.isPushed()) {
            Fixed step = Fixed.obtain();
            step.set(1L).mul((long) elapsed).div(300L);
            pushBuffer.add(step);
            step.delete();
            Fixed limit = Fixed.obtain();
            unit.getPushLimit(limit);
            if (pushBuffer.atLeast(limit))
                pushBuffer.copy(limit);
            limit.delete();
        } else if (!pushBuffer.isZero()) {
            Fixed step = Fixed.obtain();
            step.set(1L).mul((long) elapsed).div(500L);
            pushBuffer.sub(step);
            step.delete();
            if (pushBuffer.isNonPositive())
                pushBuffer.set(0L);
        }
        if (!pushBuffer.isZero()) {
            Fixed rest = Fixed.obtain();
            rest.set(1L).sub(pushBuffer);
            if (rest.lessThan(0L))
                rest.set(0L);
            rest.mul(speed);
            Fixed blended = Fixed.obtain();
            blended.copy(gainBuffer).mul(pushBuffer).add(rest);
            speed.copy(blended);
            blended.delete();
            rest.delete();
            return true;
        }
        return false;
    }

    public boolean isPushing(Unit unit) {
        if (unit.isPushed())
            return true;
        if (!pushBuffer.isZero())
            return true;
        return false;
    }

    // Ramps the pull factor and blends speed towards zero.
    public boolean applyPull(Fixed speed, int elapsed, int strength, Unit unit) {
        if (strength >= 1000) {
            Fixed step = Fixed.obtain();
            step.set(1L).mul((long) elapsed).div(1000L);
            pullBuffer.add(step);
            step.delete();
            if (pullBuffer.atLeast(1L))
                pullBuffer.set(1L);
        } else {
            Fixed step = Fixed.obtain();
            step.set(1L).mul((long) elapsed).div(1000L);
            pullBuffer.sub(step);
            step.delete();
            Fixed floor = Fixed.obtain();
            floor.set(1L).mul((long) strength).div(1000L);
            if (pullBuffer.lessThan(floor))
                pullBuffer.copy(floor);
            floor.delete();
            if (pullBuffer.isNonPositive())
                pullBuffer.set(0L);
        }
        if (active) {
            applySpeed(speed, elapsed, unit);
            return true;
        }
        if (!pullBuffer.isZero()) {
            Fixed blended = Fixed.obtain();
            blended.set(0L).sub(speed).mul(pullBuffer).add(speed);
            speed.copy(blended);
            blended.delete();
            return true;
        }
        return false;
    }

    // Ramps the try factor and blends speed towards limitBuffer.
    public boolean applyTry(Fixed speed, int elapsed, Fixed trigger, Unit unit) {
        if (trigger.isPositive()) {
            Fixed step = Fixed.obtain();
            step.set(1L).mul((long) elapsed).div(500L);
            tryBuffer.add(step);
            step.delete();
            if (tryBuffer.atLeast(1L))
                tryBuffer.set(1L);
        } else if (!tryBuffer.isZero()) {
            Fixed step = Fixed.obtain();
            step.set(1L).mul((long) elapsed).div(500L);
            tryBuffer.sub(step);
            step.delete();
            if (tryBuffer.isNonPositive())
                tryBuffer.set(0L);
        }
        if (!tryBuffer.isZero()) {
            Fixed blended = Fixed.obtain();
            blended.copy(limitBuffer).sub(speed).mul(tryBuffer).add(speed);
            speed.copy(blended);
            blended.delete();
            return true;
        }
        return false;
    }

    public void applyBonus(Fixed value, int elapsed, Unit unit) {
        if (!prepared)
            throw new RuntimeException(strings[0]);
        Fixed next = Fixed.obtain();
        next.copy(bonusBuffer);
        next.mul((long) elapsed);
        next.add(value);
        if (next.lessThan(bonusCap))
            next.copy(bonusCap);
        value.copy(next);
        next.delete();
    }

    public void applyRate(Fixed value, int elapsed, Unit unit) {
        if (!prepared)
            throw new RuntimeException(strings[0]);
        Fixed next = Fixed.obtain();
        next.copy(rateBuffer);
        next.mul((long) elapsed);
        next.add(value);
        if (next.lessThan(rateCap))
            next.copy(rateCap);
        value.copy(next);
        next.delete();
    }

    public void clampDecay(Fixed value, Unit unit) {
        if (value.isNegative())
            value.negate();
        if (value.lessThan(decayCap))
            value.copy(decayCap);
    }

    public void applyDecay(Fixed value, int elapsed, Unit unit) {
        if (!prepared)
            throw new RuntimeException(strings[7]);
        Fixed next = Fixed.obtain();
        next.copy(decayBuffer);
        next.mul((long) elapsed);
        next.negate();
        next.add(1L);
        next.mul(value);
        if (value.isNegative()) {
            if (next.greaterThan(decayFloor))
                next.set(0L);
        } else if (next.lessThan(decayFloor)) {
            next.set(0L);
        }
        value.copy(next);
        next.delete();
    }

    public boolean isRamping() {
        if (!timerReady)
            return true;
        return false;
    }

    private boolean activate() {
        if (active)
            return true;
        active = true;
        validateActive();
        if (BuildFlags.STATS_ENABLED && Preferences.statsEnabled)
            owner.getStats().recordBoost(true);
        return active;
    }

    private boolean deactivate() {
        if (!active)
            return false;
        if (BuildFlags.STATS_ENABLED && Preferences.statsEnabled)
            owner.getStats().recordBoost(false);
        active = false;
        return true;
    }

    public boolean isActive() {
        return active;
    }

    // Keeps the active flag only while a boost is possible.
    private void validateActive() {
        if (!active)
            return;
        boolean allowed = false;
        if (timedBuffer != null && running && owner.canBoost() && owner.isPlaying())
            allowed = true;
        active = allowed;
    }

    private void writeHeader(ReportBuilder os) {
        os.appendString(",");
        os.appendBoolean(prepared);
        if (!prepared)
            return;
        os.appendString(",");
        os.appendBoolean(running);
        os.appendString(",");
        os.appendInt(timeoutTicks);
        os.appendString(",");
        os.appendInt(upgradeCount);
        os.appendString(",");
        os.appendBoolean(timerReady);
    }

    private boolean readHeader(ObjectIterator it) {
        boolean ok = true;
        if (it.hasNext()) {
            if (PacketCodec.parseBoolean((ByteSource) it.next(), prepared) != prepared) {
                ok = false;
            } else if (prepared && it.hasNext()) {
                running = PacketCodec.parseBoolean((ByteSource) it.next(), running);
                if (it.hasNext()) {
                    timeoutTicks = PacketCodec.parseInt((ByteSource) it.next(), 0);
                    if (it.hasNext()) {
                        upgradeCount = PacketCodec.parseInt((ByteSource) it.next(), 0);
                        if (it.hasNext()) {
                            timerReady = PacketCodec.parseBoolean((ByteSource) it.next(), timerReady);
                            entries.clear();
                        }
                    }
                }
            }
        }
        notifyChanged();
        return ok;
    }

    public void onEvent(PooledElement ev) {
        if (ev instanceof Counter)
            upgradeCount++;
    }

    public static Stage create(Board owner) {
        Stage stage = (Stage) pool.obtain();
        stage.owner = owner;
        return stage;
    }

    public void delete() {
        pool.release(this);
    }

    public void reuse() {
        frozen = false;
        started = false;
        size = 0;
        prepared = false;
        running = false;
    }

    public void recycle() {
        release();
        owner = null;
    }

    public void resetState() {
        accA = 0.0F;
        accB = 0.0F;
        accC = 0.0F;
        countA = 0;
        countB = 0;
        accD = 0.0F;
        accE = 0.0F;
        countC = 0;
    }

    public void onRelease() {
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
