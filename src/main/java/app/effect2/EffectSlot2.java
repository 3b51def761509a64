package app.effect2;

import app.scene.shape.Bounds;
import neat.crypt.ByteSource;
import neat.crypt.dump.Handle;
import neat.system.ObjectPool;
import neat.system.Poolable;

public class EffectSlot2 implements Poolable {
    public static final int MODE_NONE = 0;
    public static final int MODE_START = 1;
    public static final int MODE_RUN = 2;
    public static final int MODE_STOP = 3;
    public static final int MODE_PAUSE = 4;
    public static final int KIND_NONE = 0;
    public static final int KIND_TIMED = 1;
    public static final int KIND_LOOP = 2;
    public static final int KIND_ONCE = 3;

    private static ObjectPool pool;

    public ByteSource handle = null;
    public int slotIndex;
    public int sequenceIndex;
    public Handle resource = null;
    public int ticks;
    public Cursor tracker = null;
    public Bounds timer = null;
    public boolean looping;
    public int loopCount;
    public int repeatIndex;
    public int elapsedTicks;
    public int frameCount;
    public boolean paused;
    public boolean finished;
    public boolean visible;
    public boolean flipped;
    public boolean dirty;
    public int priority;

    public void reset() {
        elapsedTicks = 0;
        tracker.clear();
        timer.clear();
        dirty = false;
    }

    public static EffectSlot2 acquire() {
        return (EffectSlot2) pool.obtain();
    }

    public void delete() {
        pool.release(this);
    }

    public void reuse() {
        slotIndex = -1;
        sequenceIndex = -1;
        ticks = 0;
        tracker = Cursor.obtain();
        timer = Bounds.obtain();
        looping = false;
        loopCount = 0;
        repeatIndex = 0;
        elapsedTicks = 0;
        frameCount = 0;
        paused = false;
        paused = false;
        finished = false;
        visible = false;
        dirty = false;
    }

    public void recycle() {
        if (handle != null) {
            handle.delete();
            handle = null;
        }
        if (resource != null) {
            resource.delete();
            resource = null;
        }
        tracker.delete();
        tracker = null;
        timer.delete();
        timer = null;
    }

    private static Class cachedClass;
    private static String className;

    // decodes the pooled class name and creates the pool
    static {
        char[] chars = "13S\u000C\u000F6%FA\u001EbmfD\u000C5 Wq\u0006?7\u0011".toCharArray();
        int length = chars.length;
        int index = 0;
        int limit = length;
        char[] chars1 = chars;
        int state;
        if (length <= 1) {
            state = 0;
        } else {
            state = 1;
        }
        while (true) {
            if (state != 0) {
                if ((limit = limit) > index) {
                    state = 0;
                    continue;
                }
                String decoded = new String(chars1).intern();
                int index3 = limit;
                className = decoded;
                pool = new ObjectPool(cachedClass != null ? cachedClass : (cachedClass = loadClass(className)));
                break;
            }
            char[] chars2 = chars1;
            int index2 = index;
            while (true) {
                char ch = chars2[index2];
                int key;
                switch (index % 5) {
                    case 0:
                        key = 80;
                        break;
                    case 1:
                        key = 67;
                        break;
                    case 2:
                        key = 35;
                        break;
                    case 3:
                        key = 34;
                        break;
                    default:
                        key = 106;
                        break;
                }
                chars2[index2] = (char) (ch ^ key);
                index++;
                if ((limit = limit) == 0) {
                    chars2 = chars1;
                    index2 = limit;
                    continue;
                }
                break;
            }
            state = 1;
        }
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
