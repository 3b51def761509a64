package app.effect2;

public class ParticleEmitter extends TimedEffect2
{
    private static neat.system.ObjectPool pool;
    private neat.crypt.ByteSource slot = null;
    private neat.crypt.ObjectList timer = null;
    private int interval;
    private int elapsed;
    /** the edit whose tiles the emitter refreshes: its driver */
    private Clock grid = null;
    private static Class classRef;
    
    private static String[] strings;

    protected void configure(app.graphics.State state) {
        super.configure(state);
        grid = driver;
        if (!(state instanceof app.effect2.graphics.ParticleConfig)) {
            throw new RuntimeException(strings[0] + state);
        }
        interval = ((app.effect2.graphics.ParticleConfig) state).interval;
    }

    @Override
    protected void onActiveChanged(boolean oldValue) {
        playEffect(150);

        if (oldValue) {
            if (timer != null) {
                timer.delete();
                timer = null;
            }
            // 第一次取不到拼图时改用另一种方式再取
            timer = grid.listTiles(false, false, 0);
            if (timer.isEmpty()) {
                timer.delete();
                timer = grid.listTiles(false, false, 1);
            }
            elapsed = 0;
            grid.startBatch();
        }

    }

    @Override
    protected void update(int deltaTime) {
        super.update(deltaTime);
        if (timer == null) return;
        if (timer.isEmpty()) {
            timer.delete();
            timer = null;
            grid.finishBatch();
            return;
        }
        elapsed += deltaTime;
        if (elapsed >= interval) {
            elapsed = 0;
            Tile t = (Tile) timer.poll();
            grid.refreshTile(t, false);
        }
    }

    public static ParticleEmitter obtain() {
        return (ParticleEmitter) pool.obtain();
    }

    public void delete() {
        pool.release(this);
    }

    public void reuse() {
        super.reuse();
    }

    public void recycle() {
        grid = null;
        if (timer != null) {
            timer.delete();
            timer = null;
        }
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
            char[] c = "G-lz\\\u00092y(I@!t?\u001DJ-v<TNx8".toCharArray();
            int i = 0;
            do {
                switch (i % 5) {
                    case 0:
                        c[i] ^= 41;
                        break;
                    case 1:
                        c[i] ^= 66;
                        break;
                    case 2:
                        c[i] ^= 24;
                        break;
                    case 3:
                        c[i] ^= 90;
                        break;
                    default:
                        c[i] ^= 61;
                        break;
                }
                i++;
            } while (i < c.length);
            strings = new String[]{new String(c).intern()};
        }
        {
            char[] c = "H2htXO$}9I\u001BlH;O]+{6Xl/q.IL0".toCharArray();
            int i = 0;
            do {
                switch (i % 5) {
                    case 0:
                        c[i] ^= 41;
                        break;
                    case 1:
                        c[i] ^= 66;
                        break;
                    case 2:
                        c[i] ^= 24;
                        break;
                    case 3:
                        c[i] ^= 90;
                        break;
                    default:
                        c[i] ^= 61;
                        break;
                }
                i++;
            } while (i < c.length);
            strings = new String[]{strings[0], new String(c).intern()};
        }
        pool = new neat.system.ObjectPool(classRef != null ? classRef : (classRef = loadClass(strings[1])));
    }
}
