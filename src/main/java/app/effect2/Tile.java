/*
 * Keeps one pooled cell record: a Cursor state, three sockets, two key vectors, a bounds object
 * and several optional handles, plus flags, counters and times. reuse() takes fresh helper objects
 * from their pools and sets every scalar to its start value, and recycle() deletes what the tile
 * owns. Calls must alternate, because recycle() dereferences the helpers that reuse() created
 * without null checks. The state methods forward to the tile's own Cursor, and the bind methods
 * join its side sockets to another tile's center socket.
 */
package app.effect2;

public class Tile implements neat.system.Poolable, engine.scene.layer.Layerable {
    private static neat.system.ObjectPool pool;

    public char symbol;

    public boolean locked;

    public Cursor state = null;

    public int depth;

    public int anchorIndex;

    public int slotA;

    public int slotB;

    public boolean dirty;

    public app.scene.shape.Bounds layout = null;

    public int frame;

    public int altIndex;

    public neat.geom.vector.Vec keyList = null;

    public neat.crypt.ByteSource baseHandle = null;

    public app.scene.Animation linkA = null;
    public neat.system.Deletable sink = null;
    public app.scene.Animation linkB = null;

    public neat.geom.vector.Vec extraKeys = null;

    public engine.scene.layer.Socket leftSocket = null;

    public engine.scene.layer.Socket rightSocket = null;

    public engine.scene.layer.Socket centerSocket = null;

    public int mark;

    public TimedEffect2 overlay = null;

    public neat.crypt.ByteSource overlayHandle = null;

    public int level;

    public int generation;

    public neat.crypt.ByteSource trailHandle = null;

    public boolean hidden;

    public boolean muted;
    public boolean paused;
    public long startTime, endTime;
    public boolean looped;

    public long deadline;

    public int counter;

    private static Class classRef;

    private static String className;

    /**
     * Delegates to Cursor.isCleared, which is true only for kind 'x' with a negative index, so a
     * just-reused tile ('x', -1) counts as empty; state is null after recycle, so this needs a
     * live tile.
     */
    public boolean isEmpty() {
        return state.isCleared();
    }


    /**
     * @return 当前状态的副本.
     */
    public Cursor copyState() {
        // The copy is a new Cursor from the pool, so the caller owns it and must delete it.
        return state.copy();
    }


    public void resetState() {
        state.clear();
    }

    /**
     * Copies index and kind into this tile's own cursor instead of storing the argument, so the
     * caller keeps ownership of the cursor it passed.
     */
    public void setState(Cursor cursor) {
        this.state.assign(cursor);
    }

    /**
     * The link always targets the other tile's center socket; both tiles need their sockets, which
     * exist only between reuse and recycle.
     */
    public void bindRight(Tile other) {
        this.rightSocket.link(other.centerSocket);
    }

    public void bindLeft(Tile other) {
        this.leftSocket.link(other.centerSocket);
    }

    public void onSocketChanged(engine.scene.layer.Socket socket) {
    }

    public void onSocketBound(engine.scene.layer.Socket socket, engine.scene.layer.Layerable layerable) {
    }


    public static Tile obtain() { return (Tile) pool.obtain(); }

    /**
     * slotA and slotB become -1 once the tile is handed back to the pool.
     */
    public void delete() {
        pool.release(this);
        slotA = -1;
        slotB = -1;
    }

    /**
     * Every tile gets a new Cursor, three sockets created with this tile as owner, two vectors and
     * a bounds object, all of which recycle later deletes; anchorIndex, altIndex, startTime,
     * endTime and deadline start at -1.
     */
    public void reuse() {
        symbol = '.';
        locked = false;
        state = Cursor.obtain();
        anchorIndex = -1;
        keyList = neat.geom.vector.Vec.create();
        dirty = false;
        layout = app.scene.shape.Bounds.create();
        frame = 0;
        extraKeys = neat.geom.vector.Vec.create();
        altIndex = -1;

        leftSocket = engine.scene.layer.Socket.create(this);
        rightSocket = engine.scene.layer.Socket.create(this);
        centerSocket = engine.scene.layer.Socket.create(this);

        mark = 0;
        level = 0;
        generation = 0;
        hidden = false;
        muted = false;
        paused = false;
        startTime = endTime = -1;
        looped = false;
        deadline = -1;
        counter = 0;
    }

    /**
     * The helpers from reuse are deleted unconditionally, while the optional handles, sink and
     * overlay are null-checked first; linkA and linkB are only dropped, not deleted.
     */
    public void recycle() {
        state.delete();

        state = null;
        leftSocket.delete();
        leftSocket = null;
        rightSocket.delete();
        rightSocket = null;
        centerSocket.delete();
        centerSocket = null;
        keyList.delete();
        keyList = null;
        layout.delete();
        layout = null;
        if (baseHandle != null) {
            baseHandle.delete();
            baseHandle = null;
        }
        linkB = null;
        linkA = null;
        if (sink != null) {
            sink.delete();
            sink = null;
        }
        extraKeys.delete();
        extraKeys = null;
        if (overlay != null) {
            overlay.delete();
            overlay = null;
        }
        if (overlayHandle != null) {
            overlayHandle.delete();
            overlayHandle = null;
        }
        if (trailHandle != null) {
            trailHandle.delete();
            trailHandle = null;
        }
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static {
        {
            char[] c = "7s4\u001B^0e!VOd-\u0010\\W3".toCharArray();
            int i = 0;
            // Each character is XORed with one of five keys picked by i % 5; for example, index 7
            // gives 7 % 5 = 2 and uses key 68.
            do {
                switch (i % 5) {
                    case 0:
                        c[i] ^= 86;
                        break;
                    case 1:
                        c[i] ^= 3;
                        break;
                    case 2:
                        c[i] ^= 68;
                        break;
                    case 3:
                        c[i] ^= 53;
                        break;
                    default:
                        c[i] ^= 59;
                        break;
                }
                i++;
            } while (i < c.length);
            className = new String(c).intern();
        }
        // classRef caches the loaded class, and loadClass turns ClassNotFoundException into
        // NoClassDefFoundError, so a bad name fails class initialization.
        pool = new neat.system.ObjectPool(classRef != null ? classRef : (classRef = loadClass(className)));
    }
}
