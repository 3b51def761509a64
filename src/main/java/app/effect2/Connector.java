package app.effect2;

public class Connector
        extends TimedEffect2
        implements ElementListener
{
    private static neat.system.ObjectPool pool;

    private Counter head = null;
    private int count;
    private neat.crypt.ByteSource sceneHandle = null;

    private boolean busy;
    private Counter[] slots = new Counter[2];

    private int ticks;

    private neat.crypt.ByteSource handleB = null;

    private static Class classRef;
    private static String[] strings;

    /**
     * 改为依附给定的 Counter 对象.
     */
    private void attachTo(Counter value) {
        detachHead();
        head = value;
        if (this.head != null)
            head.addListener(this);
    }

    private void lookupHead() {
        detachHead();

        EffectRegistry board = host.lastFrame();
        if (board == null) return;
        head = board.findCounter(count);
        if (head != null)
            head.addListener(this);
    }

    /**
     * 脱离 Counter 对象
     */
    private void detachHead() {
        if (head != null) {
            head.removeListener(this);
            head = null;
        }
    }

    private void applyConfig(app.effect2.graphics.GraphicsConfig state) {
        clearSlots();
        count = state.count;
        if (state.template != null)
            sceneHandle = state.template.newHandle();
        handleB = host.lookupNode((Object) state.layerKey);
    }

    /**
     * 清空槽位并释放句柄.
     */
    private void clearSlots() {
        busy = false;
        for (int i = 0; i < 2; i++) {
            if (slots[i] != null) {
                slots[i].removeListener(this);
                slots[i] = null;
            }
        }
        if (sceneHandle != null) {
            sceneHandle.delete();
            sceneHandle = null;
        }
        host.unselect(handleB);
        handleB = null;
    }

    /**
     * 以给定的 Counter 对象开始占用槽位.
     */
    private void assignSlot(Counter value) {
        if (busy) return;
        if (value == null)
            return;
        slots[0] = value;
        slots[0].addListener(this);
        slots[1] = null;
        busy = true;
        ticks = 0;
        count--;
        host.selectAny(handleB);
    }

    private void tick(int deltaTime)
    {
        if (!busy) return;
        ticks -= deltaTime;
        if (ticks > 0)
            return;
        ticks = 100;

        boolean moved = false;
        neat.crypt.ObjectArray snapshot = neat.crypt.ObjectArray.obtain();
        snapshot.setSize(2);

        for (int index = 0; index < 2; index++)
        {
            if (slots[index] != null)
            {
                snapshot.set(index, slots[index]);
            }
        }

        Counter counter;
        for (int index = 0; index < 2; index++)
        {
            counter = (Counter) snapshot.get(index);

            // 本侧为空时从另一侧继续
            if (counter != null || (counter = (Counter) snapshot.get(index ^ 1)) != null)
            {
                Counter next = null;
                if (count > 0)
                {
                    LinkedEffectNode linked;
                    if (index == 0)
                    {
                        if (!counter.hasParent())
                            continue;
                        linked = counter.getParent();
                    } else
                    {
                        if (!counter.hasGrandParent())
                            continue;
                        linked = counter.getGrandParent();
                    }
                    if (!(linked instanceof Counter))
                        continue;
                    next = (Counter) linked;
                }
                if (slots[index] != null)
                {
                    // 移除监听会回调 elementReleased; head 仍有自己的监听, 保留它
                    Counter kept = head;
                    slots[index].removeListener(this);
                    head = kept;
                }
                if (next != null)
                {
                    slots[index] = next;
                    slots[index].addListener(this);
                    moved = true;

                    count--;
                } else
                {
                    slots[index] = null;
                }
            }
        }

        for (int index = 0; index < 2; index++)
        {
            counter = (Counter) snapshot.get(index);
            if (counter != null)
            {
                counter.applyEffect(sceneHandle);
            }
        }

        snapshot.delete();
        host.applyToLayers(true, false);
        if (!moved)
        {
            clearSlots();
        }
    }

    protected void configure(app.graphics.State state) {
        super.configure(state);
        if (!(state instanceof app.effect2.graphics.GraphicsConfig))
            throw new RuntimeException(strings[0] + state);
        this.applyConfig((app.effect2.graphics.GraphicsConfig) state);
    }

    protected void attach(Counter parent) {
        super.attach(parent);
    }

    /**
     * @param active 为 false 时不做任何处理.
     */
    protected void onActiveChanged(boolean active)
    {
        if (!active) return;

        if (head == null)
            lookupHead();

        startTask(active);

        BaseEffect task = getTask();
        if (task instanceof GridCellLink)
            ((GridCellLink) task).attachTo(head);
        else if (task != null) task.delete();
    }

    /**
     * 为 true 时以 head 开始占用槽位.
     *
     * @param visible 是否可见.
     */
    protected void onVisibilityChanged(boolean visible) {
        if (visible) {
            assignSlot(head);
        }
    }

    protected void update(int deltaTime) {
        super.update(deltaTime);
        tick(deltaTime);
    }

    /**
     * 清除对给定对象的引用.
     */
    public void elementReleased(PooledElement element)
    {
        if (head == element)
            head = null;
        for (int i = 0; i < 2; i++)
        {
            if (slots[i] == element)
                slots[i] = null;
        }
    }

    public static Connector obtain() { return (Connector) pool.obtain(); }

    public void delete() { pool.release(this); }

    public void reuse() {
        super.reuse();
        busy = false;
    }

    public void recycle() {
        clearSlots();
        detachHead();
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
        {
            char[] c = "J\u0009>'S\u0004\u00018fBL\u000F)t\u0012G\u0009$a[C\\j".toCharArray();
            int i = 0;
            do {
                switch (i % 5) {
                    case 0:
                        c[i] ^= 36;
                        break;
                    case 1:
                        c[i] ^= 102;
                        break;
                    case 2:
                        c[i] ^= 74;
                        break;
                    case 3:
                        c[i] ^= 7;
                        break;
                    default:
                        c[i] ^= 50;
                        break;
                }
                i++;
            } while (i < c.length);
            strings = new String[]{new String(c).intern()};
        }
        {
            char[] c = "E\u0016:)WB\u0000/dF\u0016H\u0009h\\J\u0003)s]V".toCharArray();
            int i = 0;
            do {
                switch (i % 5) {
                    case 0:
                        c[i] ^= 36;
                        break;
                    case 1:
                        c[i] ^= 102;
                        break;
                    case 2:
                        c[i] ^= 74;
                        break;
                    case 3:
                        c[i] ^= 7;
                        break;
                    default:
                        c[i] ^= 50;
                        break;
                }
                i++;
            } while (i < c.length);
            strings = new String[]{strings[0], new String(c).intern()};
        }
        pool = new neat.system.ObjectPool(classRef != null ? classRef : (classRef = loadClass(strings[1])));
    }
}
