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

    public ByteSource key = null;
    public int label;
    public int indicator;
    public Handle playKey = null;
    public int delay;
    public Cursor target = null;
    public Bounds area = null;
    public boolean needsRunning;
    public int mode;
    public int targetType;
    public int wait;
    public int limit;
    public boolean firstVariant;
    public boolean secondVariant;
    public boolean variantOnly;
    public boolean hasLimit;
    public boolean highlight;
    public int priority;

    public void reset() {
        wait = 0;
        target.clear();
        area.clear();
        highlight = false;
    }

    public static EffectSlot2 acquire() {
        return (EffectSlot2) pool.obtain();
    }

    public void delete() {
        pool.release(this);
    }

    public void reuse() {
        label = -1;
        indicator = -1;
        delay = 0;
        target = Cursor.obtain();
        area = Bounds.obtain();
        needsRunning = false;
        mode = 0;
        targetType = 0;
        wait = 0;
        limit = 0;
        firstVariant = false;
        firstVariant = false;
        secondVariant = false;
        variantOnly = false;
        highlight = false;
    }

    public void recycle() {
        if (key != null) {
            key.delete();
            key = null;
        }
        if (playKey != null) {
            playKey.delete();
            playKey = null;
        }
        target.delete();
        target = null;
        area.delete();
        area = null;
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
